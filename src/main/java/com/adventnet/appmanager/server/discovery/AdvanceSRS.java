package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.SNMPUtil;
import com.adventnet.snmp.beans.SnmpServer;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.util.ArrayList;
import java.util.Properties;

import org.snmp4j.PDU;

/**
 * One asynchronous SNMP GET of a device's system values during discovery, tried with each SNMP
 * credential in turn over the shared session: the answers come to the AdvanceNetSearcher under
 * the request id, which asks for the next credential when one is not answered. When none is left,
 * the device is handed on as a non-SNMP device.
 */
public class AdvanceSRS extends SnmpServer
{
	private final SnmpSession session;
	private int requestID;
	private ArrayList credentials = new ArrayList();
	/**
	 * -1 means no credential has been sent yet. doSNMPDiscovery pre-increments, so the first send
	 * uses index 0.
	 */
	private int current = -1;
	private AdvanceNetSearcher ans;

	public AdvanceSRS(SnmpSession session)
	{
		this.session = session;
	}

	public void setRemoteHost(String host)
	{
		setTargetHost(host);
	}

	public String getRemoteHost()
	{
		return getTargetHost();
	}

	/** Every request of this device, whatever its credential, goes with this id. */
	public void populateRequestID(int requestID)
	{
		this.requestID = requestID;
	}

	public int getRequestID()
	{
		return requestID;
	}

	/** The credentials to try, in order: Properties of credential manager rows. */
	public void setCredentialDetails(ArrayList credentialList)
	{
		// Copies the list so that later changes by the caller do not shift it. Resets the position
		// so the next doSNMPDiscovery starts at the first credential.
		credentials = (credentialList == null) ? new ArrayList() : new ArrayList(credentialList);
		current = -1;
	}

	public void setANS(AdvanceNetSearcher ans)
	{
		this.ans = ans;
	}

	/** The credential of the request sent last, with the port it went to (PORT). */
	public Properties getCurrentCredential()
	{
		Properties p = new Properties();
		// Before the first send, or once the list is used up, only PORT is filled.
		if (current >= 0 && current < credentials.size())
		{
			p.putAll((Properties)credentials.get(current));
		}
		p.setProperty("PORT", String.valueOf(getTargetPort()));
		return p;
	}

	/**
	 * Sends the GET with the next credential; false, after the device was handed on as non-SNMP,
	 * when no credential is left.
	 */
	public boolean doSNMPDiscovery()
	{
		// A credential whose send throws is skipped at once, and the next one is tried in the same
		// call.
		while (++current < credentials.size())
		{
			applyCredential((Properties)credentials.get(current));
			SnmpPDU pdu = newPDU((byte)PDU.GET, getSnmpOIDList());
			// Every attempt carries one request id, so AdvanceNetSearcher maps each answer back to
			// this object.
			pdu.setReqid(requestID);
			// Multiplied by 1000 for the session, so 5 becomes 5000.
			session.setTimeout(getTimeout() * 1000);
			session.setRetries(getRetries());
			try
			{
				session.send(pdu);
				return true;
			}
			catch (SnmpException | RuntimeException e)
			{
				AMLog.logDiscoveryInfo("AdvanceSRS : cannot send to " + getRemoteHost() + " : " + e.getMessage()); //NO I18N
			}
		}
		// Reached when the list is used up, an empty list included. The device is handed on once,
		// and the caller gets false.
		if (ans != null)
		{
			ans.notAnswered(this);
		}
		return false;
	}

	/** Version, community or v3 user, and port from a credential (SNMP v1v2 goes as v2c). */
	private void applyCredential(Properties c)
	{
		String type = c.getProperty("CREDENTIALTYPE", ""); //NO I18N
		String version = c.getProperty("snmpVersion", ""); //NO I18N
		// v3 when the credential type contains v3 in any case, or when snmpVersion is v3.
		if (type.toLowerCase().indexOf("v3") != -1 || version.equalsIgnoreCase("v3")) //NO I18N
		{
			setSnmpVersion(3);
			setPrincipal(c.getProperty("snmpUserName", "")); //NO I18N
			setContextName(c.getProperty("snmpContextName", "")); //NO I18N
			Integer auth = SNMPUtil.snmpAuthProtocolAlgo.get(c.getProperty("snmpAuthProtocol", "")); //NO I18N
			// An auth protocol name not in the map falls back to 20.
			setAuthProtocol(auth == null ? 20 : auth.intValue());
			setAuthPassword(c.getProperty("snmpAuthPassword")); //NO I18N
			// A null map and an unknown name both give privacy protocol 0.
			Integer priv = SNMPUtil.snmpPrivProtocolAlgo == null ? null : SNMPUtil.snmpPrivProtocolAlgo.get(c.getProperty("snmpPrivProtocol", "")); //NO I18N
			setPrivProtocol(priv == null ? 0 : priv.intValue());
			setPrivPassword(c.getProperty("snmpPrivPassword")); //NO I18N
		}
		else
		{
			// Only an explicit v1 gives 0; every other non-v3 value, empty included, gives 1.
			setSnmpVersion(version.equalsIgnoreCase("v1") ? 0 : 1); //NO I18N
			// Without a community string, public is used.
			setCommunity(c.getProperty("snmpCommunityString", "public")); //NO I18N
		}
		// Looks up port first, then snmpPort, then PORT. None of them, or a value that does not
		// parse, gives 161.
		String port = c.getProperty("port", c.getProperty("snmpPort", c.getProperty("PORT"))); //NO I18N
		try
		{
			setTargetPort(port == null ? 161 : Integer.parseInt(port.trim()));
		}
		catch (NumberFormatException nfe)
		{
			setTargetPort(161);
		}
	}
}
