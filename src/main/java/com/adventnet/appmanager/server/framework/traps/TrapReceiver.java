/*
 * Receives SNMP traps through the TrapListener callback and turns them into fault events.
 * receivedTrap reads the PDU and takes either the v1 path or the v2c/v3 path. Each path renders
 * the varbinds into an HTML message, loads the enabled listener rows for that version from the
 * database and filters them in Java by OID, type, host, user and varbind condition. Each row that
 * survives gets a message (default, custom via parseMessageVarbinds, or truncated via
 * getTruncatedTrapMessage) and a severity, is passed to addEvent or the pattern matcher, and can
 * escalate to the sending host's monitor or its monitor groups through processTrap. A trap that no
 * listener claims becomes a host-keyed unsolicited event, and surge counts in TrapSurgeHandler are
 * updated whenever either surge flag is on.
 */
package com.adventnet.appmanager.server.framework.traps;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SNMPUtil;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.beans.SnmpTrapReceiver;
import com.adventnet.snmp.beans.TrapEvent;
import com.adventnet.snmp.beans.TrapListener;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps no instance fields, so each callback works only on locals plus static helpers and global
 * config read on every call.
 */
public class TrapReceiver implements TrapListener
{
	public static final int CONFIGURED_VARBIND = 0;
	public void receivedTrap(TrapEvent trap)
	{
		// Gives pdu a non-null starting value; if reading the trap PDU throws, the failure is only
		// printed and processing goes on with this placeholder.
		SnmpPDU pdu = new SnmpPDU();
		try {
			pdu = trap.getTrapPDU ();
			AMLog.debug("Trap Received :- Version : "+pdu.getVersion()+" Command : " + pdu.getCommand() + " Host : " + trap.getRemoteHost() + " TrapType : " +  trap.getTrapType() + " Specific Type : " + trap.getSpecificType() + " Trap OID : " + pdu.getTrapOID() + " Username : " + pdu.getUserName());
		}catch(Exception e){e.printStackTrace();}

		// One timestamp serves the whole trap: surge checks, message dates, event time and RCA
		// calls all use this value, so the events from one trap line up.
		long dataCollectionTime = System.currentTimeMillis();
		boolean disableAllTrapListeners = DBUtil.getGlobalConfigValueasBoolean("disableAllTrapListeners");
		boolean disableIndividualTrapListener = DBUtil.getGlobalConfigValueasBoolean("disableIndividualTrapListener");
		// With the global surge flag on, the trap is dropped if a global surge is already active,
		// or if this trap makes checkAndDisableTrapListeners report one (-1 stands in the
		// listener-id slot for the global check). Nothing is counted in that case.
		if (disableAllTrapListeners && (TrapSurgeHandler.isTrapSurgeAllActive() || (TrapSurgeHandler.checkAndDisableTrapListeners(true, dataCollectionTime,-1)))) {
			return;
		}

		SnmpTarget tg = new SnmpTarget();
		AMThresholdApplier apply = new AMThresholdApplier();
		tg.setCharacterEncoding("UTF-8");
		long uptime = 0;
		String remotehost = "";
		String remoteip = "";
		String snmpversion = "";
		String generictype = "";
		String specifictype = "";
		String trapoid = "";
		String trapoid_label = "";
		// mibs is only tested for null below: a non-null value turns on the readable OID label
		// that is appended to the trap OID in messages.
		String mibs = FaultUtil.getMibsToLoad();
		MibOperations mibOps = SNMPUtil.getMibOperation();
		// MIBs are loaded from the module cache, and every MIB is loaded only when that fails, so
		// mibOps can resolve OID labels.
		boolean success = SNMPUtil.checkCacheModulesAndLoadMibs();
                if (!success) {
                        SNMPUtil.loadAllMibs();
                }
		boolean unsolicited_traps = true;
		// Indexed directly by the v1 generic trap type 0–6. A value outside that range throws, and
		// the outer catch swallows it, so the trap produces no event.
		String[] type = {"coldStart","warmStart","linkDown","linkUp","authenticationFailure","egpNeighborLoss","enterpriseSpecific"};
		AMConnectionPool.getInstance();
		try{

			System.out.println("pdu.getCommand()"+pdu.getCommand());
			// SNMPv1 trap PDU
			if(pdu.getCommand() == -92)
			{
			    StringBuffer messageBuff=new StringBuffer();
			    String resolveHost = FaultUtil.resolveHostForTrap();
				snmpversion = "v1";
				if(Constants.isIt360)
				{
					InetAddress pduAdd = pdu.getAgentAddress();
					// A resolveHost value that is non-empty and not "true" keeps the numeric
					// address as the host name; otherwise a canonical (reverse) name lookup is
					// done. remoteip is always the numeric form.
					if(null !=resolveHost && !resolveHost.trim().equals("") && !resolveHost.equals("true"))
					remotehost = pduAdd.getHostAddress();
					else
					remotehost = pduAdd.getCanonicalHostName();
					remoteip = pduAdd.getHostAddress();
				}
                else
                {
                    // Same host-resolution rule as above, applied to the address the trap arrived
                    // from rather than the PDU agent address; in this branch "true" is compared
                    // ignoring case.
                    if(null !=resolveHost && resolveHost.trim().length() != 0 && !resolveHost.equalsIgnoreCase("true"))
                    {
                        remotehost = trap.getRemoteHost();
                        remoteip = trap.getRemoteHost();
                    }
                    else{
                        remotehost = InetAddress.getByName(trap.getRemoteHost()).getCanonicalHostName();
                        remoteip = InetAddress.getByName(trap.getRemoteHost()).getHostAddress();
                    }
                }
				generictype = type[trap.getTrapType()];
                                specifictype = String.valueOf(trap.getSpecificType());
				// For v1 the enterprise OID plays the role of the trap OID in matching and in
				// messages.
				trapoid = pdu.getEnterprise().toString();
				if (mibs != null)
					trapoid_label = " ("+mibOps.toString(pdu.getEnterprise()) + ") ";
				uptime = trap.getUpTime();

				// Builds the default message with one line per varbind: name, type string and
				// HTML-escaped value, separated by non-breaking spaces and ended with <br>. This
				// buffer is also what thresholds and the pattern matcher see, whatever custom
				// message is configured.
				Enumeration e = pdu.getVariableBindings().elements();
				while(e.hasMoreElements())
				{
					SnmpVarBind varbind = (SnmpVarBind) e.nextElement();
					SnmpOID snmpoid = varbind.getObjectID();
	                SnmpVar variable = varbind.getVariable();
					String varbindName = TrapReceiverUtil.getVarBindName(varbind.getObjectID());
					messageBuff.append(varbindName);
					messageBuff.append("&nbsp;&nbsp;&nbsp;");
					messageBuff.append(variable.getTypeString());
					messageBuff.append("&nbsp;&nbsp;&nbsp;");
					messageBuff.append(escapeHtml(TrapReceiverUtil.getVarBindValue(variable, snmpoid)));
					messageBuff.append("<br>");
				}
				// getTempOID gives an alternate form of the trap OID, and every OID test below
				// also accepts a match against that form.
				String tempTrapOID = TrapReceiverUtil.getTempOID(trapoid);

				PreparedStatement ps = null;
				ResultSet rs = null;
				try
				{
					// The SQL narrows rows to enabled v1 listeners whose generic type equals the
					// trap's; enterprise OID, specific type, host and varbind filters are checked
					// per row in Java.
					String query = "select AM_TRAPLISTENERCONFIG.TRAPID, AM_TRAPLISTENERCONFIG.TRAPNAME, AM_TRAPLISTENERCONFIG.TRAPSTATUS, AM_TRAPLISTENERCONFIG.TRAPSEVERITY, AM_TRAPLISTENERCONFIG.TRAPHOST, AM_TRAPLISTENERCONFIG.TRAPVARBINDS, AM_TRAPLISTENERCONFIG.ASSOCIATE_TRAPSEVERITY, AM_TRAPLISTENERCONFIG.ASSOCIATE_MONITORGROUP, AM_V1TRAPCONFIG.GENERICTYPE, AM_V1TRAPCONFIG.SPECIFICTYPE, AM_V1TRAPCONFIG.ENTERPRISEOID, AM_TRAPLISTENERCONFIG.VARBIND_FILTER_CONDITION, AM_TRAPLISTENERCONFIG.VARBIND_FILTER from AM_TRAPLISTENERCONFIG, AM_V1TRAPCONFIG where AM_TRAPLISTENERCONFIG.TRAPID=AM_V1TRAPCONFIG.TRAPID and AM_TRAPLISTENERCONFIG.TRAPSTATUS=1 and AM_TRAPLISTENERCONFIG.TRAPVERSION=0 and AM_V1TRAPCONFIG.GENERICTYPE= ?";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setInt(1, trap.getTrapType());
					rs = ps.executeQuery();
					String text = "";
					while(rs.next())
					{
						String specificTypes = rs.getString("SPECIFICTYPE");
						List<String> specificTypeList = new ArrayList<String>();
						if (specificTypes != null) {
							specificTypeList = Arrays.asList(specificTypes.trim().split(","));
						}
						String enterpriseOID = (rs.getString("ENTERPRISEOID"));
						// A row matches when four tests pass. First, its enterprise OID is empty
						// or a prefix of either OID form. Second, the generic type isn't 6, or
						// SPECIFICTYPE is "*" or lists the specific type; "3,7" matches specific
						// type 7, but the split is on bare commas, so "3, 7" yields " 7" and
						// doesn't. Third, TRAPHOST is "-1" (any host) or equals remotehost
						// ignoring case. Fourth, the varbind filter is absent, empty or "[]", or
						// isConditionMatched accepts the varbinds.
						if (
								("".equalsIgnoreCase(enterpriseOID) || trapoid.startsWith(enterpriseOID) || tempTrapOID.startsWith(enterpriseOID)) && 
								(rs.getInt("GENERICTYPE") != 6 || "*".equals(specificTypes) || specificTypeList.contains(specifictype)) && 
								(rs.getString("TRAPHOST").equalsIgnoreCase("-1") || rs.getString("TRAPHOST").equalsIgnoreCase(remotehost)) &&
								(rs.getString("VARBIND_FILTER_CONDITION") == null || rs.getString("VARBIND_FILTER") == null || rs.getString("VARBIND_FILTER").isEmpty() || "[]".equals(rs.getString("VARBIND_FILTER")) || TrapReceiverUtil.isConditionMatched(pdu.getVariableBindings(), rs.getString("VARBIND_FILTER_CONDITION"), rs.getString("VARBIND_FILTER"), null, null))
						) {
							long trapid = rs.getLong("TRAPID");
							// With per-listener surge control off, every matching row is
							// processed. Otherwise the row is skipped when the listener is already
							// surge-disabled or this trap trips its limit; the short-circuit keeps
							// checkAndDisableTrapListeners from running for listeners that are
							// already disabled.
							if(!disableIndividualTrapListener || ((!TrapSurgeHandler.ifTrapSurgeDisabledListener(trapid)) && (!TrapSurgeHandler.checkAndDisableTrapListeners(false, dataCollectionTime,trapid)))) {
								// Traps are counted in the surge cache only while one of the surge
								// mechanisms is on, so the counts stay empty when both are off.
								if(disableIndividualTrapListener || disableAllTrapListeners) {
									TrapSurgeHandler.addTrapsTocache(trapid, dataCollectionTime);
								}
								String trapVarbindStr = rs.getString("TRAPVARBINDS");
								// Without a custom config, customMessageBuff is the same buffer as
								// messageBuff, so the default message is used unchanged.
								StringBuffer customMessageBuff = messageBuff;
								boolean isCustomMessage = (trapVarbindStr != null && !trapVarbindStr.equals(""));
								if(isCustomMessage)
								{
									customMessageBuff = new StringBuffer();
									parseMessageVarbinds(trapVarbindStr,pdu,customMessageBuff);
									if(customMessageBuff.toString().equals("")) {
										customMessageBuff = messageBuff; // in case if any issue in parsing the custom message config, the trap will be discarded, so, add the trapvarbinds as message
									}
								}
								String trapName = rs.getString("TRAPNAME");
								// With a custom message and this global flag on, the text is the
								// plain truncated custom message (at most 140 characters, commas
								// for line breaks) instead of the localized template.
								if(isCustomMessage && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")){
									text = getTruncatedTrapMessage(customMessageBuff);
								}
								else if(rs.getInt("GENERICTYPE")==6) {  // calling FormatUtil for Internationalized Date format.
									text = FaultUtil.getString("am.fault.trapreceived.specifictype.message",new Object[]{generictype,remotehost,remoteip,FormatUtil.formatDT(""+dataCollectionTime),trapoid+trapoid_label,specifictype,customMessageBuff.toString()});
								}
								else {
									text = FaultUtil.getString("am.fault.trapreceived.generictype.message",new Object[]{generictype,remotehost,remoteip,FormatUtil.formatDT(""+dataCollectionTime),trapoid+trapoid_label,customMessageBuff.toString()});
								}

								// Cleared only for rows that pass the surge check, so a trap whose
								// only matching listeners are surge-suppressed still falls into
								// the unsolicited branch below.
								unsolicited_traps = false;

								// Severities 1, 4 and 5 map to Critical, Warning and Clear in
								// getSeverityString. 0 means the severity is derived from the
								// varbind thresholds. Any other configured value goes to the
								// pattern matcher in the else branch.
								if(rs.getInt("TRAPSEVERITY") == 5 || rs.getInt("TRAPSEVERITY") == 1 || rs.getInt("TRAPSEVERITY") == 4 || rs.getInt("TRAPSEVERITY") == 0)
								{
									int severity = rs.getInt("TRAPSEVERITY");
									if (severity == 0) {
										// Threshold evaluation gets the default varbind message
										// plus the built text, and returns both the final severity
										// and a replacement message that becomes the event text.
										Map result = TrapReceiverUtil.applyVarBindthreshold(pdu.getVariableBindings(),trapid,messageBuff.toString(),text);
										severity = (int) result.get("severity");
										text = (String) result.get("rcaMessage");
									}
									//Below block handles the normal processing of adding events to FaultUtil if the severity is clear, critical or warning.
									addEvent(trapid,severity,remotehost,text,dataCollectionTime,unsolicited_traps);
									if(rs.getBoolean("ASSOCIATE_TRAPSEVERITY") || rs.getBoolean("ASSOCIATE_MONITORGROUP")){
										boolean associateMG = rs.getBoolean("ASSOCIATE_MONITORGROUP");
										boolean associateHost = rs.getBoolean("ASSOCIATE_TRAPSEVERITY");
										processTrap(trapName,remoteip,dataCollectionTime,text,severity,trapid,associateMG,associateHost);
									}
								}
								else
								{
									// No addEvent call is made on this path; the severity comes
									// from applyPatternMatcher under attribute 3200, and -1 means
									// no pattern matched, which suppresses actions here and makes
									// processTrap return early.
									int severity = apply.applyPatternMatcher(trapid,3200,messageBuff.toString(),dataCollectionTime,text);
									if(FaultUtil.ACTIONS_ENABLED && severity != -1)
									{
										AMActionExecuter.executeAction(trapid,3200,severity,text,dataCollectionTime);
									}
									if(rs.getBoolean("ASSOCIATE_TRAPSEVERITY") || rs.getBoolean("ASSOCIATE_MONITORGROUP")){
										boolean associateMG = rs.getBoolean("ASSOCIATE_MONITORGROUP");
										boolean associateHost = rs.getBoolean("ASSOCIATE_TRAPSEVERITY");
										processTrap(trapName,remoteip,dataCollectionTime,text,severity,trapid,associateMG,associateHost);
									}
								}

								AMLog.debug("Trap received (v1) from "+remotehost+"("+remoteip+") at "+FormatUtil.formatDT(""+dataCollectionTime)+" with Enterprise Oid : "+trapoid+trapoid_label+"and Trap Varbinds : "+messageBuff.toString());

							}
						}
					}
					// The unsolicited event is keyed by host rather than by listener, and the
					// surge cache records it under id 0.
					if(unsolicited_traps)
					{
						text = FaultUtil.getString("am.fault.trapreceived.unsolicitedtype.v1.message",new Object[]{remotehost,remoteip,FormatUtil.formatDT(""+dataCollectionTime),trapoid+trapoid_label,specifictype,messageBuff.toString()});
						addEvent(remotehost,text,dataCollectionTime);
						if(disableIndividualTrapListener || disableAllTrapListeners) {
							TrapSurgeHandler.addTrapsTocache(0, dataCollectionTime);
						}
						AMLog.debug("Unsolicited trap received (v1) from "+remotehost+"("+remoteip+") at "+FormatUtil.formatDT(""+dataCollectionTime)+" with Enterprise Oid : "+trapoid+trapoid_label+ ", Specific Type : "+specifictype+" and Trap Varbinds : "+messageBuff.toString());
					}
				}
				catch(Exception ex)
				{
					// A failure on any row prints the stack trace and ends the loop, so the rows
					// after it and the unsolicited check are not reached for this trap.
					ex.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
			}
			// SNMPv2c/v3 trap or inform PDU
			else if(pdu.getCommand() == -89 || pdu.getCommand() == -90){

			    StringBuffer messageBuff=new StringBuffer();
			    String resolveHost = FaultUtil.resolveHostForTrap();
				AMLog.debug("TrapReceiver:v2c trap: pdu version: "+pdu.getVersion());
				// PDU version 1 is treated as v2c; every other version value here is treated as
				// v3.
				snmpversion = (pdu.getVersion()==1)?"v2c":"v3";
				boolean isSnmpV2cVersion=snmpversion.equalsIgnoreCase("v2c");
				String v3UserName = "";
				String v3ContextName = "";
				String v3EngineID = "";
				// Only v3 PDUs carry user, context and engine ID. They are turned into Strings so
				// they can be compared with the configured username and with the keys of the V3
				// details map.
				if(snmpversion.equalsIgnoreCase("v3")){
					if (null != pdu.getUserName()) {
						v3UserName = new String(pdu.getUserName());
					}
					if (null != pdu.getContextName()) {
						v3ContextName = new String(pdu.getContextName());
					}
					if (null != pdu.getEngineID()) {
						v3EngineID = new String(pdu.getEngineID());
					}
				}
				if(Constants.isIt360)
				{
					InetAddress pduAdd = pdu.getAgentAddress();
					if(null !=resolveHost && !resolveHost.trim().equals("") && !resolveHost.equals("true")) remotehost = pduAdd.getHostAddress();
					else remotehost = pduAdd.getCanonicalHostName();
					remoteip = pduAdd.getHostAddress();
				}
                else
                {
                    if(null !=resolveHost && resolveHost.trim().length() != 0 && !resolveHost.equalsIgnoreCase("true"))
                    {
                        remotehost = trap.getRemoteHost();
                        remoteip = trap.getRemoteHost();
                    }
                    else
                    {
                        remotehost = InetAddress.getByName(trap.getRemoteHost()).getCanonicalHostName();
                        remoteip = InetAddress.getByName(trap.getRemoteHost()).getHostAddress();
                    }
                }
				// Without a trap OID, trapoid stays empty and no label is added, so only listeners
				// whose OID tests accept an empty string can match.
				if(pdu.getTrapOID() != null)
				{
					trapoid = pdu.getTrapOID().toString();

					if (mibs != null)
						trapoid_label = " ("+mibOps.toString(pdu.getTrapOID()) + ") ";
				}
				uptime = trap.getUpTime();

				Enumeration e = pdu.getVariableBindings().elements();
				while(e.hasMoreElements())
				{
					SnmpVarBind varbind = (SnmpVarBind) e.nextElement();
					// Same rendering as the v1 loop, except that null varbind entries are skipped.
					if(varbind != null){
	                    SnmpOID snmpoid = varbind.getObjectID();
	    				SnmpVar variable = varbind.getVariable();
						String varbindName = TrapReceiverUtil.getVarBindName(varbind.getObjectID());
						messageBuff.append(varbindName);
						messageBuff.append("&nbsp;&nbsp;&nbsp;");
						messageBuff.append(variable.getTypeString());
						messageBuff.append("&nbsp;&nbsp;&nbsp;");
						messageBuff.append(escapeHtml(TrapReceiverUtil.getVarBindValue(variable, snmpoid)));
						messageBuff.append("<br>");
					}
				}
				String tempTrapoid = TrapReceiverUtil.getTempOID(trapoid);

				PreparedStatement ps = null;
				ResultSet rs = null;
				try
				{
					String query = "select AM_TRAPLISTENERCONFIG.TRAPID, AM_TRAPLISTENERCONFIG.TRAPNAME, AM_TRAPLISTENERCONFIG.TRAPSTATUS, AM_TRAPLISTENERCONFIG.TRAPSEVERITY, AM_TRAPLISTENERCONFIG.TRAPHOST, AM_TRAPLISTENERCONFIG.TRAPVARBINDS, AM_TRAPLISTENERCONFIG.ASSOCIATE_TRAPSEVERITY, AM_TRAPLISTENERCONFIG.ASSOCIATE_MONITORGROUP, AM_TRAPLISTENERCONFIG.VARBIND_FILTER_CONDITION, AM_TRAPLISTENERCONFIG.VARBIND_FILTER, AM_V2CTRAPCONFIG.TRAPOID from AM_TRAPLISTENERCONFIG, AM_V2CTRAPCONFIG where AM_TRAPLISTENERCONFIG.TRAPID=AM_V2CTRAPCONFIG.TRAPID and AM_TRAPLISTENERCONFIG.TRAPSTATUS=1 and AM_TRAPLISTENERCONFIG.TRAPVERSION=1";
					// v3 rows are limited in SQL to listeners configured for this user. v2c takes
					// every enabled version-1 listener as a plain statement, in which case ps
					// stays null.
					if("v3".equalsIgnoreCase(snmpversion))
					{
						query = "select AM_TRAPLISTENERCONFIG.TRAPID, AM_TRAPLISTENERCONFIG.TRAPNAME, AM_TRAPLISTENERCONFIG.TRAPSTATUS, AM_TRAPLISTENERCONFIG.TRAPSEVERITY, AM_TRAPLISTENERCONFIG.TRAPHOST, AM_TRAPLISTENERCONFIG.VARBIND_FILTER_CONDITION, AM_TRAPLISTENERCONFIG.VARBIND_FILTER, AM_TRAPLISTENERCONFIG.TRAPVARBINDS, AM_TRAPLISTENERCONFIG.ASSOCIATE_TRAPSEVERITY, AM_TRAPLISTENERCONFIG.ASSOCIATE_MONITORGROUP, AM_V2CTRAPCONFIG.TRAPOID, AM_V3TRAPCONFIG.USERNAME from AM_TRAPLISTENERCONFIG, AM_V2CTRAPCONFIG,AM_V3TRAPCONFIG where AM_TRAPLISTENERCONFIG.TRAPID=AM_V2CTRAPCONFIG.TRAPID and AM_TRAPLISTENERCONFIG.TRAPID=AM_V3TRAPCONFIG.TRAPID and AM_TRAPLISTENERCONFIG.TRAPSTATUS=1 and AM_TRAPLISTENERCONFIG.TRAPVERSION=2 and AM_V3TRAPCONFIG.USERNAME=?";
						ps = AMConnectionPool.getPreparedStatement(query);
						ps.setString(1, v3UserName);
						rs = AMConnectionPool.executeQuery(ps);
					}
					else{
						rs = AMConnectionPool.executeQueryStmt(query);
					}
					String text = "";
					while(rs.next())
					{
						String configuredTrapOid=rs.getString("TRAPOID");
						AMLog.debug("TrapReceiver:"+snmpversion+" trap: INCOMING Trap OID: "+trapoid+" Configured Trap OID: "+configuredTrapOid);

						// A configured OID ending in ".*" is a prefix pattern: the last two
						// characters are removed and a prefix test follows. For example
						// "1.3.6.1.4.1.100.*" becomes "1.3.6.1.4.1.100" and accepts
						// "1.3.6.1.4.1.100.2.1". Without the suffix, the OID must equal either
						// form of the trap OID, ignoring case.
						if(isSnmpV2cVersion && configuredTrapOid.endsWith(".*")){
							configuredTrapOid=configuredTrapOid.substring(0, configuredTrapOid.length()-2);
							AMLog.debug("TrapReceiver:v2c trap: INCOMING Trap OID: "+trapoid+"  Checking startswith with Configured Trap OID: "+configuredTrapOid);
							if(!(trapoid.startsWith(configuredTrapOid) || tempTrapoid.startsWith(configuredTrapOid))){
								continue;
							}
						}
						else if (snmpversion.equalsIgnoreCase("v3") && configuredTrapOid.endsWith(".*")){
							configuredTrapOid = configuredTrapOid.substring(0, configuredTrapOid.length()-2);
							AMLog.debug("TrapReceiver:v3 trap: INCOMING Trap OID: "+trapoid+"  Checking startswith with Configured Trap OID: "+configuredTrapOid);
							if(!(trapoid.startsWith(configuredTrapOid) || tempTrapoid.startsWith(configuredTrapOid))){
								continue;
							}
						}
						else if(!(configuredTrapOid.equalsIgnoreCase(trapoid) || configuredTrapOid.equalsIgnoreCase(tempTrapoid))){
							continue;
						}
						if(snmpversion.equalsIgnoreCase("v3")){
							V3TrapReceiverInitializer.getInstance();
							// A v3 row also needs the username to match, and then either any host
							// ("-1") or an engine ID that is registered in
							// V3TrapReceiverInitializer's details map; TRAPHOST is not compared
							// with remotehost for v3.
							if(!(rs.getString("USERNAME").equalsIgnoreCase(v3UserName) && (rs.getString("TRAPHOST").equalsIgnoreCase("-1") || (V3TrapReceiverInitializer.getInstance().getV3Details().containsKey(v3EngineID))))) {
								continue;
							}
						}else
						{
							//This code is executed for SNMPv2c traps.
							if(!(rs.getString("TRAPHOST").equalsIgnoreCase("-1") || rs.getString("TRAPHOST").equalsIgnoreCase(remotehost))) {
								continue;
							}
						}

						// Same varbind-filter rule as the v1 path: with no condition, no filter,
						// an empty filter or "[]", the row passes without evaluation.
						if(
								(rs.getString("VARBIND_FILTER_CONDITION") == null || rs.getString("VARBIND_FILTER") == null || rs.getString("VARBIND_FILTER").isEmpty() || "[]".equals(rs.getString("VARBIND_FILTER")) || TrapReceiverUtil.isConditionMatched(pdu.getVariableBindings(), rs.getString("VARBIND_FILTER_CONDITION"), rs.getString("VARBIND_FILTER"), null, null))
						) {
							long trapid = rs.getLong("TRAPID");
							if(!disableIndividualTrapListener || ((!TrapSurgeHandler.ifTrapSurgeDisabledListener(trapid)) && (!TrapSurgeHandler.checkAndDisableTrapListeners(false, dataCollectionTime,trapid)))) {
							        if(disableIndividualTrapListener || disableAllTrapListeners) {
							    	TrapSurgeHandler.addTrapsTocache(trapid,dataCollectionTime);
								}
								String trapVarbindStr = rs.getString("TRAPVARBINDS");
								StringBuffer customMessageBuff = messageBuff;
								boolean isCustomMessage = (trapVarbindStr != null && !trapVarbindStr.equals("")); //this is optional, hence checking for varindstr is null or not
								if(isCustomMessage)
								{
									customMessageBuff = new StringBuffer();
									parseMessageVarbinds(trapVarbindStr,pdu,customMessageBuff);
									if(customMessageBuff.toString().equals("")){
										customMessageBuff = messageBuff; // in case if any issue in parsing the custom message config, the trap will be discarded
									}
								}
								String trapName = rs.getString("TRAPNAME");
								if(isCustomMessage && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")){
									text = getTruncatedTrapMessage(customMessageBuff);
								}
								else if(isSnmpV2cVersion)
								{
									// calling FormatUtil for Internationalized Date format.
									text = FaultUtil.getString("am.fault.trapreceived.v2c.message",new Object[]{remotehost,remoteip,FormatUtil.formatDT(""+dataCollectionTime),trapoid+trapoid_label,customMessageBuff.toString()});
								}
								else
									// calling FormatUtil for Internationalized Date format.
									text = FaultUtil.getString("am.fault.trapreceived.v3.message",new Object[]{remotehost,remoteip,FormatUtil.formatDT(""+dataCollectionTime),trapoid+trapoid_label,customMessageBuff.toString()});

									unsolicited_traps = false;
									if(rs.getInt("TRAPSEVERITY") == 5 || rs.getInt("TRAPSEVERITY") == 1 || rs.getInt("TRAPSEVERITY") == 4 || rs.getInt("TRAPSEVERITY") == 0)
									{
										int severity = rs.getInt("TRAPSEVERITY");
										if (severity == 0) {
											Map result = TrapReceiverUtil.applyVarBindthreshold(pdu.getVariableBindings(),trapid,messageBuff.toString(),text);
											severity = (int) result.get("severity");
											text = (String) result.get("rcaMessage");
										}
										addEvent(trapid,severity,remotehost,text,dataCollectionTime,unsolicited_traps);
										if(rs.getBoolean("ASSOCIATE_TRAPSEVERITY") || rs.getBoolean("ASSOCIATE_MONITORGROUP")){
											boolean associateMG = rs.getBoolean("ASSOCIATE_MONITORGROUP");
											boolean associateHost = rs.getBoolean("ASSOCIATE_TRAPSEVERITY");
											processTrap(trapName,remoteip,dataCollectionTime,text,severity,trapid,associateMG,associateHost);
										}
									}
									else
									{
										int severity = apply.applyPatternMatcher(trapid,3200,messageBuff.toString(),dataCollectionTime,text);
										if(FaultUtil.ACTIONS_ENABLED && severity != -1)
										{
											AMActionExecuter.executeAction(trapid,3200,severity,text,dataCollectionTime);
										}
										if(rs.getBoolean("ASSOCIATE_TRAPSEVERITY") || rs.getBoolean("ASSOCIATE_MONITORGROUP")){
											boolean associateMG = rs.getBoolean("ASSOCIATE_MONITORGROUP");
											boolean associateHost = rs.getBoolean("ASSOCIATE_TRAPSEVERITY");
											processTrap(trapName,remoteip,dataCollectionTime,text,severity,trapid,associateMG,associateHost);
										}
									}
									AMLog.debug("Trap received ("+snmpversion+") from "+remotehost+"("+remoteip+") at "+FormatUtil.formatDT(""+dataCollectionTime)+" with Trap Oid : "+trapoid+trapoid_label+"and Trap Varbinds : "+messageBuff.toString());
							}
						}
					}
					// The v3 unsolicited text is built first and replaced for v2c, so v2c and v3
					// traps get different templates with the same arguments.
					if(unsolicited_traps)
					{
						text = FaultUtil.getString("am.fault.trapreceived.unsolicitedtype.v3.message",new Object[]{remotehost,remoteip,FormatUtil.formatDT(""+dataCollectionTime),trapoid+trapoid_label,messageBuff.toString()});
						if(isSnmpV2cVersion)
						{
							text = FaultUtil.getString("am.fault.trapreceived.unsolicitedtype.v2c.message",new Object[]{remotehost,remoteip,FormatUtil.formatDT(""+dataCollectionTime),trapoid+trapoid_label,messageBuff.toString()});
						}
						addEvent(remotehost,text,dataCollectionTime);
						if(disableIndividualTrapListener || disableAllTrapListeners) {
							TrapSurgeHandler.addTrapsTocache(0, dataCollectionTime);
						}
						AMLog.debug("Unsolicited Trap received ("+snmpversion+") from "+remotehost+"("+remoteip+") at "+FormatUtil.formatDT(""+dataCollectionTime)+" with Trap Oid : "+trapoid+trapoid_label+"and Trap Varbinds : "+messageBuff.toString());
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
			}
			else
			{
				// PDUs that are neither v1 nor v2c/v3 trap or inform are only logged and create no
				// event.
				AMLog.debug("Unexpected SNMP message format recieved.");
			}
		}
		catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Records an unmatched trap. Source is -1, the group is AppManager_Trap, the entity is
	 * hostname_3200 (so repeats from one host share an entity) and the severity is fixed at 4
	 * (Warning); no action is run.
	 */
	public void addEvent(String hostname,String message,long dataCollectionTime)
	{
		try
		{
			   int attributeID = 3200;
			   Properties eventProp = new Properties();
			   Event event = new Event();
			   eventProp.put("node", "");
			   eventProp.put("source", "-1");
			   eventProp.put("category",attributeID+""); //The category field as attrID
			   eventProp.put("groupName","AppManager_Trap");
               eventProp.put("entity", hostname+"_"+attributeID); //entity=hostname_attrID
			   eventProp.put("time",String.valueOf(dataCollectionTime));
			   eventProp.put("statusChangedTime",String.valueOf(dataCollectionTime));
			   eventProp.put("severity",String.valueOf(4));
			   // NUL characters are removed from the text before it goes into the event
			   // properties.
			   message=message.replace("\0", "");
			   eventProp.put("text",message);
			   event.setProperties(eventProp);
			   event.setUserProperty("previousSeverity","-1");
			   FaultUtil.addEvent(event);
		}
		catch(Exception e){e.printStackTrace();}
	}
	/**
	 * Convenience form that always allows actions to run after the event is added.
	 */
	public void addEvent(long resourceID,int severity,String hostname,String message,long dataCollectionTime,boolean unsolicited_traps)
	{
		addEvent(resourceID, severity, hostname, message, dataCollectionTime, unsolicited_traps,true);
	}
	/**
	 * Records an event against the listener id. Entity resourceID_3200 ties repeats of one
	 * listener to one entity, and previousSeverity is set to -1. Severity -1 is logged and
	 * skipped, and actions run only when they are enabled globally and executeAction is true.
	 */
	public void addEvent(long resourceID,int severity,String hostname,String message,long dataCollectionTime,boolean unsolicited_traps,boolean executeAction)
	{
		if(severity == -1)
		{
			AMLog.debug("TrapReceiver :: addEvent :: resourceID : "+resourceID+" :: unsolicited_traps:"+unsolicited_traps+" ::hostname:"+hostname+" :: Event generation skipped for invalid severity level "+severity);
			return;
		}
		try
		{
			   int attributeID = 3200;
			   Properties eventProp = new Properties();
			   Event event = new Event();
			   eventProp.put("node", "");
			   eventProp.put("source", ""+resourceID);
			   eventProp.put("category",attributeID+""); //The category field as attrID
			   eventProp.put("groupName","AppManager");
               eventProp.put("entity", resourceID+"_"+attributeID); //entity=resourceID_attrID
			   eventProp.put("time",String.valueOf(dataCollectionTime));
			   eventProp.put("statusChangedTime",String.valueOf(dataCollectionTime));
			   eventProp.put("severity",String.valueOf(severity));
			   message=message.replace("\0", "");
			   eventProp.put("text",message);
			   AMLog.debug("TrapReceiver :: addEvent :: resourceID : "+resourceID+" :: unsolicited_traps:"+unsolicited_traps+" ::hostname:"+hostname+" eventProps :: "+eventProp);
			   event.setProperties(eventProp);
			   event.setUserProperty("previousSeverity","-1");
			   FaultUtil.addEvent(event);
			   if(FaultUtil.ACTIONS_ENABLED && executeAction)
			   {
				AMActionExecuter.executeAction(resourceID, attributeID, severity, message);
			   }
		}
		catch(Exception e){e.printStackTrace();}
	}
	/**
	 * Standalone entry point: creates a receiver on port 1062, registers one listener and returns
	 * after the print.
	 */
	public static void main(String[] args)
	{
		TrapReceiver listener = new TrapReceiver();
		SnmpTrapReceiver trapreceiver  = new SnmpTrapReceiver();
		trapreceiver.setPort(1062);
		trapreceiver.addTrapListener(listener);
		System.out.println("Waiting to receive traps .......");
	}
	/**
	 * Appends every non-null varbind as "name = value<br>" with non-breaking spaces around "=" and
	 * the value HTML-escaped. This is the "$*" expansion for custom messages.
	 */
	public void getAllVarbinds(Vector varbinds,StringBuffer messageBuff)
	{
		Enumeration e = varbinds.elements();
		while(e.hasMoreElements())
		{
			SnmpVarBind varbind = (SnmpVarBind) e.nextElement();
			if(varbind != null){
                SnmpOID snmpoid = varbind.getObjectID();
    			SnmpVar variable = varbind.getVariable();
				String varbindName = TrapReceiverUtil.getVarBindName(varbind.getObjectID());
				messageBuff.append(varbindName);
				messageBuff.append("&nbsp;&nbsp;&nbsp;");
				messageBuff.append("=");
				messageBuff.append("&nbsp;&nbsp;&nbsp;");
				messageBuff.append(escapeHtml(TrapReceiverUtil.getVarBindValue(variable, snmpoid)));
				messageBuff.append("<br>");
			}
		}
	}
	/**
	 * Builds a custom message from a listener's TRAPVARBINDS config and appends it to messageBuff.
	 * Text without "$" is copied as is; a null config appends "null", as StringBuffer does. "$*"
	 * alone gives every varbind. A pure index list such as "$1,$3" gives those varbinds as name =
	 * value lines. Anything else is a template with tokens replaced in place.
	 */
	public void parseMessageVarbinds (String trapVarbindStr, SnmpPDU pdu,StringBuffer messageBuff){

		if(trapVarbindStr != null){
		trapVarbindStr = trapVarbindStr.trim();
		}
		if(trapVarbindStr == null || trapVarbindStr.equals("") || trapVarbindStr.indexOf("$") == -1){
			messageBuff.append(trapVarbindStr);
			return ;
		}
		if(trapVarbindStr.equals("$*"))
		{
			getAllVarbinds(pdu.getVariableBindings(),messageBuff);
			AMLog.debug("Parsed Trap Message Varbinds : messageBuff=="+messageBuff.toString());
			return;
		}
		if(trapVarbindStr.indexOf("$") != -1){

			String tempStr = trapVarbindStr;

			// default config is $1,$2,$3,$4 .........$n
			// $1,$2,$3
			tempStr = tempStr.replaceAll("\\$", "");

			// Digits are 1–9 only, so "$12" passes as index 12, while "$10" becomes "10", fails,
			// and is handled by the template branch below.
			String regex = "^[1-9]+(,[1-9]+)*$";
			if(tempStr.matches(regex)){

				String[] indexes = tempStr.split(",");
					for(int i=0;i<indexes.length;i++){

						SnmpVarBind varbind = pdu.getVariableBinding(Integer.parseInt(indexes[i])-1);
						if(varbind != null){
			                SnmpOID snmpoid = varbind.getObjectID();
			    			SnmpVar variable = varbind.getVariable();
							String varbindName = TrapReceiverUtil.getVarBindName(varbind.getObjectID());
							messageBuff.append(varbindName);
							messageBuff.append("&nbsp;&nbsp;&nbsp;");
							messageBuff.append("=");
							messageBuff.append("&nbsp;&nbsp;&nbsp;");
							messageBuff.append(escapeHtml(TrapReceiverUtil.getVarBindValue(variable, snmpoid)));
							messageBuff.append("<br>");
						}
					}
			}else
	        {
	        	String customStr = trapVarbindStr;
	        	if(customStr.contains("$*")){

	        		StringBuffer allVarbindBuffer = new StringBuffer();
	        		getAllVarbinds(pdu.getVariableBindings(),allVarbindBuffer);
	        		// "$*" is expanded first; quoteReplacement keeps "$" and "\" in varbind values
	        		// from being read as group references.
	        		customStr = customStr.replaceAll("\\$\\*",Matcher.quoteReplacement(allVarbindBuffer.toString()));
	        	}

	    		Pattern pattern = Pattern.compile("\\$\\d+");
	    		Matcher m = pattern.matcher(customStr);
	    		// Each "$n" becomes the escaped value of varbind n followed by <br>. For example,
	    		// "Port $2 down" with varbind 2 = eth0 gives "Port eth0<br> down". When varbind n
	    		// is absent, the token is not replaced and stays in the text, carried over by the
	    		// next appendReplacement or appendTail.
	    		while(m.find()) {
	    			String match = m.group();
	    			match = match.replaceAll("\\$","").trim();
	    			int index = Integer.parseInt(match);

	    			SnmpVarBind varbind = pdu.getVariableBinding(index - 1);
	    			if(null != varbind){
	                    SnmpOID snmpoid = varbind.getObjectID();
	        			SnmpVar variable = varbind.getVariable();
	    				TrapReceiverUtil.getVarBindName(varbind.getObjectID());
	    				String replaceStr = escapeHtml(TrapReceiverUtil.getVarBindValue(variable, snmpoid))+"<br>";
	    				m.appendReplacement(messageBuff, Matcher.quoteReplacement(replaceStr));
	    			}
	    		}
	    		// Copies the text after the last replaced token, or the whole template when no
	    		// token was replaced.
	    		m.appendTail(messageBuff);
	        }
		 }
		}

	/**
	 * Escalates a trap event to the sending host's monitor (associateHost) and/or to the monitor
	 * groups that contain the listener (associateMG). Severity -1 ends it at once. A lookup that
	 * fails returns early only when group escalation is off; otherwise control falls through to
	 * the group step.
	 */
	public static void processTrap(String trapName,String trapSourceIP,long dataCollectionTime, String deviceEventMessage, int deviceHealthStatus, long trapid, boolean associateMG, boolean associateHost){

		AMLog.debug("processTrap called" +trapSourceIP+ "Message : " +deviceEventMessage+ " status : " +deviceHealthStatus+ "tarp id : "+ trapid + "Associate to MG is : "+associateMG + " Associate to Host :  "+ associateHost);
		if(deviceHealthStatus == -1 )
		{
			return;
		}
		String resourceName = null;
		AMThresholdApplier threshold = new AMThresholdApplier();
		//if check is not present the invalid severity links will also be associated as this function will be called for all valid and invalid severity event(ie for all trap events 
		if(associateHost){
			if(trapSourceIP != null)
			{
				// A loopback source is replaced by the local host's address so it can match the
				// resource registered for this machine.
				if(trapSourceIP.trim().equalsIgnoreCase("127.0.0.1"))
				{
					try
					{
						trapSourceIP = InetAddress.getLocalHost().getHostAddress();
					}
					catch(UnknownHostException unknowne)
					{
						AMLog.debug("Trap Receiver :: ProcessTrap : Unable to find the host from which trap received");
						unknowne.printStackTrace();
						if(!associateMG)
						{
							return;
						}
					}
				}
				resourceName = DBUtil.getResourceName(trapSourceIP);
				if(resourceName == null)
				{
					AMLog.debug("Trap Receiver :: ProcessTrap : ResourceName of server is not exist");	
					if(!associateMG)
					{
						return;
					}
				}
				// The event text is rewritten into the threshold template with the trap name,
				// severity word, resource name and original text, and that rewritten text is also
				// used for the group events below.
				deviceEventMessage = FaultUtil.getString("am.fault.threshold.trap.message",new Object[] {FormatUtil.getString("Trap Received")+" ["+trapName+"] ",TrapReceiver.getSeverityString(deviceHealthStatus),trapName,resourceName,deviceEventMessage});
			}
			String attributeName = "TrapReceived";
			String resourceType ;
			String attrId;
			String resourceId = DBUtil.getResourceIdForResourceName(resourceName);
			if(resourceId != null)
			{
				resourceType=DBUtil.getResourceType(resourceId);
				// Hosts of type Node or snmp-node are excluded unless group escalation is on; in
				// that case execution continues and the event is still added for this resource.
				if(resourceType.equalsIgnoreCase("Node") || resourceType.equalsIgnoreCase("snmp-node") )
				{
					AMLog.debug("Trap Receiver :: ProcessTrap : Trap Received from host of type 'unknown' is excluded");	
					if(!associateMG)
					{
						return;
					}
				}
				attrId = DBUtil.getAttrID(resourceType, attributeName);
				AMLog.debug("Trap Receiver ** processTrap *** resourceId : "+resourceId+" * TrapID : "+trapid+" * attrName : "+attributeName+" * resourceType : "+resourceType+" * attrId : "+attrId+" * resourceName : "+resourceName);
				
				// The health attribute id is used both by the check below and as the attribute for
				// RCA.
				int healthAttriId = Constants.getHealthIDforResourceID(resourceId);	
				
				if(healthAttriId-1 != Integer.parseInt(attrId)){ //avoiding allTrapsReceived attribute
					threshold.addEvent(resourceId,attrId,resourceType,0,String.valueOf(dataCollectionTime),""+deviceHealthStatus,deviceEventMessage);
				}
				
				AMLog.debug("RCA applied for health ...");
				// RCA runs on the resource's health attribute even when the event above was
				// skipped.
				new AMRCAnalyser().applyRCA(Integer.parseInt(resourceId), healthAttriId, dataCollectionTime, true, false,2);
			}
		}
		if(associateMG)
		{
			AMConnectionPool.getInstance();
			ResultSet rs = null;
			AMRCAnalyser am = new AMRCAnalyser();
			// trapid is a long, so only a number is placed into the query; each parent group of
			// this listener is visited.
			String query = "Select PARENTID from AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.CHILDID="+trapid;
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					String resourceID = rs.getString("PARENTID");
					int healthAttriId = Constants.getHealthIDforResourceID(resourceID);
					AMLog.debug("Trap Receiver :: ProcessTrap : Alert escalating for Monitor Group : "+ resourceID);
					// Every parent adds the same event on the listener itself (type Trap,
					// attribute 3200); only the RCA call differs, recomputing that parent's
					// health.
					threshold.addEvent(""+trapid, "3200", "Trap", 0, String.valueOf(dataCollectionTime),""+deviceHealthStatus,deviceEventMessage);
					am.applyRCA(rs.getInt("PARENTID"),healthAttriId,dataCollectionTime,true,false,2);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.debug("Trap Receiver :: ProcessTrap : Error in applyRCA for Monitor Groups associated to TrapListener : "+ trapid);
			} finally {
				if(rs!=null){
					// Only the result set is passed for closing; no prepared statement is created
					// on this path.
					AMConnectionPool.closeStatement(rs);
				}
			}
		}
	}
	/**
	 * Entity-encodes the five characters &, <, >, " and ' so varbind values show as literal text
	 * in the HTML message. For example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; a null value
	 * becomes the string "null".
	 */
	private static String escapeHtml(Object value)
	{
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Turns severities 1, 4 and 5 into localized Critical, Warning and Clear. Any other value,
	 * including 0 and -1, gives an empty string.
	 */
	public static String getSeverityString(int severity)
	{
		String severityString = "";
		if(severity == 1)
		{
			severityString = FaultUtil.getString("Critical");
		}
		else if(severity == 4)
		{
			severityString = FaultUtil.getString("Warning");
		}
		else if(severity == 5)
		{
			severityString = FaultUtil.getString("Clear");
		}
		return severityString;
	}
	
	/**
	 * Flattens a custom message to one line and caps it at 140 characters. Each <br> becomes a
	 * comma and one trailing comma is removed, so "a<br>b<br>" gives "a,b". A null buffer gives
	 * "", and a 200-character result keeps its first 140 characters.
	 */
	private static String getTruncatedTrapMessage(StringBuffer sb){
			int length = 140;
			String msg = "";
			if(sb != null){
				msg = sb.toString();
				msg = msg.replaceAll("<br>", ",");
				if(msg.endsWith(",")){
					msg = msg.substring(0, msg.length()-1);
				}				
			msg = msg.length()> length? msg.substring(0,length):msg;
			}
	return msg;		
	}	
}
