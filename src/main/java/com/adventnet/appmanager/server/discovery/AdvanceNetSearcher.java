package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.util.Hashtable;

/**
 * Receives the answers of the discovery's asynchronous SNMP requests (AdvanceSRS, kept in
 * multiRequest by request id): an answer without error goes to the Discovery as an SNMP device;
 * no answer, or an error, makes the request try its next credential.
 */
public class AdvanceNetSearcher implements SnmpClient
{
	/** The pending requests, by request id (as a string). */
	public Hashtable multiRequest = new Hashtable();
	private final Discovery disc;

	public AdvanceNetSearcher(Discovery disc)
	{
		this.disc = disc;
	}

	/**
	 * Every incoming PDU is accepted, whatever its community.
	 */
	public boolean authenticate(SnmpPDU pdu, String community)
	{
		return true;
	}

	public boolean callback(SnmpSession session, SnmpPDU pdu, int requestID)
	{
		// Answers whose id is not pending, because they were already handled or are unknown, are
		// refused with false.
		AdvanceSRS srs = (AdvanceSRS)multiRequest.get(String.valueOf(requestID));
		if (srs == null)
		{
			return false;
		}
		if (pdu != null && pdu.getErrstat() == 0)
		{
			// Removed before handing on, so a later answer under the same id finds no entry.
			multiRequest.remove(String.valueOf(requestID));
			disc.processSnmp(srs.getRemoteHost(), pdu, srs.getCurrentCredential());
		}
		else
		{
			// A null pdu (no answer) or an error status moves the request to its next credential
			// under the same id, so the entry stays.
			srs.doSNMPDiscovery();
		}
		return true;
	}

	/** No credential of the request got an answer: the device goes on as a non-SNMP device. */
	void notAnswered(AdvanceSRS srs)
	{
		// Removing the entry makes any later answer for this id get refused.
		multiRequest.remove(String.valueOf(srs.getRequestID()));
		AMLog.logDiscoveryInfo("AdvanceNetSearcher : no SNMP answer from " + srs.getRemoteHost()); //NO I18N
		disc.addNonSnmpTempList(srs.getRemoteHost());
	}

	public void debugPrint(String message)
	{
		AMLog.logDiscoveryInfo(message);
	}
}
