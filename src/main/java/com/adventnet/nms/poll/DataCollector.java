package com.adventnet.nms.poll;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One SNMP collection run of an agent: sends every SnmpPoll (scalars and expressions) and every
 * MultipleSnmpPoll (one per table of tableOidHash); each calls setResult once when its response,
 * timeout or error is in, and when the last has, the CollectedInfo is stored through StoreData.
 */
class DataCollector
{
	private final CollectedInfo cinfo;
	private int pending;
	private boolean stored = false;

	DataCollector(CollectedInfo cinfo, Vector snmpPolls, Hashtable tableOidHash)
	{
		this.cinfo = cinfo;
		// One count per SnmpPoll and one per table. All are counted before any request is sent, so
		// an early answer on another thread cannot bring the count to 0 while requests are still
		// going out.
		this.pending = snmpPolls.size() + tableOidHash.size();
		if (pending == 0)
		{
			// With nothing to send, the run is stored at once.
			store();
			return;
		}
		for (Enumeration e = snmpPolls.elements(); e.hasMoreElements();)
		{
			SnmpPoll snp = (SnmpPoll) e.nextElement();
			try
			{
				snp.init(cinfo);
				snp.run(this);
			}
			catch (Exception ex)
			{
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in sending the SNMP request for ") + cinfo.getAgent(), ex);
				// A request that could not be sent counts as done, so the run still reaches its
				// store.
				setResult();
			}
		}
		for (Enumeration e = tableOidHash.keys(); e.hasMoreElements();)
		{
			String tableId = (String) e.nextElement();
			Vector mpds = (Vector) tableOidHash.get(tableId);
			try
			{
				new MultipleSnmpPoll(mpds, tableId, cinfo, cinfo.getTime()).run(this);
			}
			catch (Exception ex)
			{
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in sending the SNMP table request for ") + tableId, ex);
				setResult();
			}
		}
	}

	/** One poll of this run is done; the last one stores the collected values. */
	synchronized void setResult()
	{
		pending--;
		// The test is <= 0 rather than == 0, so extra calls still end the run; the stored flag
		// keeps the store to one.
		if (pending <= 0)
			store();
	}

	private void store()
	{
		synchronized (this)
		{
			// The check and set are under the lock, so concurrent last results store the run only
			// once.
			if (stored) return;
			stored = true;
		}
		// StoreData is made outside the lock, so a slow store does not hold up late setResult
		// calls.
		StoreData sd = new StoreData(cinfo);
		// With a poll name scheduler, StoreData queued itself there; else it runs here.
		if (StoreData.psch == null)
			sd.run();
	}
}
