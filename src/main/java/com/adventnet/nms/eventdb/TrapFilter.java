package com.adventnet.nms.eventdb;

import com.adventnet.snmp.snmp2.SnmpPDU;

/**
 * A user's trap filter class, named in conf/trap.filters: TrapInput hands it each trap before the
 * trap parsers; it returns the trap, changed or not, or null to drop it.
 */
public interface TrapFilter
{
	/**
	 * TrapInput makes a new instance for every matching trap. The class therefore needs a public
	 * no-argument constructor and keeps no state from one trap to the next.
	 */
	public SnmpPDU applyTrapFilter(SnmpPDU pdu);
}
