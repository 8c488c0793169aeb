package com.adventnet.nms.eventdb;

import com.adventnet.nms.trap.SocketListener;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.sas.ProtocolDataUnit;
import com.adventnet.snmp.snmp2.SnmpPDU;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The trap input of the event manager: listens (through the CommonTrapNotifier and its trap
 * stores) on the trap ports, and turns each trap received into an event. A trap from a node or
 * group whose traps are disabled is dropped; the enabled trap filters that apply to it see it next
 * (a filter may drop it), then the registered TrapObservers; the first enabled trap parser that matches it
 * makes the event, which goes to the EventMgr (carrying the trap when TRANSIENT_TRAP_PDU_IN_EVENT
 * is set). Traps of SNMP v1 and v2c are read.
 */
public class TrapInput implements SocketListener
{
	/** V3_AUTH: SNMPv3 traps must authenticate (v3 traps are not read by this input). */
	public static boolean v3Auth = false;
	/** NEED_INFORM_ACK: an inform request is acknowledged. */
	public static boolean needInformAck = false;

	/**
	 * Shared by all trap inputs. getSnmpTarget makes it when first needed, and releaseSnmpTarget
	 * drops it.
	 */
	private static SnmpTarget snmpTarget = null;
	/**
	 * Entries are never removed. A failed lookup is kept as the address itself and is not tried
	 * again.
	 */
	private static final Hashtable dnsCache = new Hashtable();

	private String portString;
	private boolean transientPduFlag;
	private boolean dropTrapWhileUnmanaged;
	private boolean gracefulShutDown;
	private Vector trapParsers;
	private Vector trapFilters;
	private final TrapConfReader confReader;
	private final CommonTrapNotifier notifier;
	private final MoTrapRelMaintainer moTrapRel;

	public TrapInput(String portString, boolean transientPduFlag, boolean dropTrapWhileUnmanaged, boolean gracefulShutDown)
	{
		this.portString = portString == null ? "" : portString.trim();
		this.transientPduFlag = transientPduFlag;
		this.dropTrapWhileUnmanaged = dropTrapWhileUnmanaged;
		this.gracefulShutDown = gracefulShutDown;
		confReader = new TrapConfReader(this);
		// Parsers and filters are read before the notifier starts and registers, so the first trap
		// already sees them.
		trapParsers = confReader.loadParsers(PureUtils.rootDir + "conf/trap.parsers"); // No I18N
		trapFilters = confReader.getTheTrapFilters(PureUtils.rootDir + "conf/trap.filters"); // No I18N
		moTrapRel = new MoTrapRelMaintainer();
		notifier = new CommonTrapNotifier();
		notifier.setGraceShutDown(gracefulShutDown);
		notifier.start();
		// From here on receivedData may be called on the notifier's side.
		registerForTraps();
	}

	/** Turns the datagram into an SNMP trap and handles it. */
	public void receivedData(ProtocolDataUnit data)
	{
		SnmpPDU pdu = decode(data);
		if (pdu != null)
		{
			processTrap(pdu);
		}
	}

	/** The SNMP v1/v2c message of the datagram; null (logged) when it is not one. */
	static SnmpPDU decode(ProtocolDataUnit data)
	{
		try
		{
			BERInputStream in = new BERInputStream(ByteBuffer.wrap(data.getData()));
			BER.MutableByte type = new BER.MutableByte();
			// The outer SEQUENCE header is skipped. Version, community and PDU follow it in that
			// order in an SNMP v1/v2c message.
			BER.decodeHeader(in, type);
			Integer32 version = new Integer32();
			version.decodeBER(in);
			// 0 is v1 and 1 is v2c. A higher version (SNMPv3) is logged and dropped unparsed.
			if (version.getValue() > 1)
			{
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("SNMPv3 trap dropped from ") + data.getRemoteHost(), 2); // No I18N
				return null;
			}
			OctetString community = new OctetString();
			community.decodeBER(in);
			// A v1 trap has its own PDU layout (enterprise, agent address, generic and specific
			// type), so it needs PDUv1.
			PDU pdu = version.getValue() == 0 ? new PDUv1() : new PDU();
			pdu.decodeBER(in);
			SnmpPDU snmpPdu = SnmpPDU.fromSnmp4j(pdu, version.getValue(), data.getRemoteHost(), data.getRemotePort());
			snmpPdu.setCommunity(community.toString());
			return snmpPdu;
		}
		catch (IOException | RuntimeException e)
		{
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Not an SNMP trap, from ") + data.getRemoteHost() + ": " + e, null); // No I18N
			return null;
		}
	}

	void processTrap(SnmpPDU pdu)
	{
		// Traps of nodes or groups disabled for traps are dropped before any filter runs.
		if (moTrapRel.dropTheTrapPDU(pdu))
		{
			return;
		}
		// Works on a copy, so filters added or removed meanwhile do not disturb this trap. The
		// loop stops as soon as a filter returns null.
		Object[] filters = trapFilters.toArray();
		for (int i = 0; i < filters.length && pdu != null; i++)
		{
			TrapFilterHolder holder = (TrapFilterHolder) filters[i];
			if (!holder.getEnableType() || !holder.matches(pdu))
			{
				continue;
			}
			try
			{
				// A filter that fails (missing class, exception) is logged, and the trap goes on
				// unchanged to the next filter.
				pdu = ((TrapFilter) Class.forName(holder.getClassName()).newInstance()).applyTrapFilter(pdu);
			}
			catch (Exception e)
			{
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in trap filter ") + holder.getFilterName() + ": " + e, null); // No I18N
			}
		}
		if (pdu == null)
		{
			return;
		}
		// Passed on only after the filters, so a trap that a filter dropped goes no further.
		EventMgr.trapforwarder.notifyTrap(pdu);
		Object[] parsers = trapParsers.toArray();
		for (int i = 0; i < parsers.length; i++)
		{
			TrapParser parser = (TrapParser) parsers[i];
			// Only the first enabled parser that matches is used, even when it makes no event.
			// List order decides.
			if (!parser.getEnable() || !parser.matchTrap(pdu))
			{
				continue;
			}
			Event event = parser.parseTrap(new Event(), pdu);
			if (event != null && transientPduFlag)
			{
				event.setDeviceNotification(pdu);
			}
			// An event without an entity is not added, nor is any event while EventMgr.emgr is
			// null.
			if (event != null && event.getEntity() != null && EventMgr.emgr != null)
			{
				EventMgr.emgr.addEvent(event);
			}
			return;
		}
	}

	/** The host name of the address (looked up once, then kept); the address itself when it has none. */
	public static String doDNSmod(String address)
	{
		if (address == null)
		{
			return null;
		}
		String name = (String) dnsCache.get(address);
		if (name == null)
		{
			try
			{
				// getHostName returns the address text when no name is found. The catch covers an
				// address getByName cannot take.
				name = InetAddress.getByName(address).getHostName();
			}
			catch (IOException e)
			{
				name = address;
			}
			dnsCache.put(address, name);
		}
		return name;
	}

	public static String doDNSmod(InetAddress address)
	{
		// Keyed by the textual address, so both forms share one cache entry.
		return address == null ? null : doDNSmod(address.getHostAddress());
	}

	/** The SNMP target the filter actions send their traps with. */
	public static synchronized SnmpTarget getSnmpTarget()
	{
		if (snmpTarget == null)
		{
			snmpTarget = new SnmpTarget();
		}
		return snmpTarget;
	}

	static synchronized void releaseSnmpTarget()
	{
		if (snmpTarget != null)
		{
			// Cleared after release, so the next getSnmpTarget makes a new target.
			snmpTarget.releaseResources();
			snmpTarget = null;
		}
	}

	public void cleanSnmpTarget()
	{
		releaseSnmpTarget();
	}

	public TrapConfReader getTrapConfReader()
	{
		return confReader;
	}

	CommonTrapNotifier getCommonTrapNotifier()
	{
		return notifier;
	}

	MoTrapRelMaintainer getMoTrapRelMaintainer()
	{
		return moTrapRel;
	}

	public Vector getTrapParsers()
	{
		return trapParsers;
	}

	public void setTrapParsers(Vector parsers)
	{
		// Replaces the whole list. Null becomes empty, so processTrap's toArray has a list to
		// copy.
		trapParsers = parsers == null ? new Vector() : parsers;
	}

	/** Adds the parser, in place of a parser of the same name. */
	public void setParser(TrapParser parser)
	{
		// Locks the list itself. processTrap works on a toArray copy of it.
		synchronized (trapParsers)
		{
			for (int i = trapParsers.size() - 1; i >= 0; i--)
			{
				// Every parser in the list must have a non-null name, since equals is called on
				// it.
				if (((TrapParser) trapParsers.elementAt(i)).getTrapParserName().equals(parser.getTrapParserName()))
				{
					trapParsers.removeElementAt(i);
				}
			}
			trapParsers.addElement(parser);
		}
	}

	public void saveParsers(String fileName, String password) throws IOException
	{
		confReader.saveParsers(fileName, password, trapParsers);
	}

	public Vector getTrapFilters()
	{
		return trapFilters;
	}

	public void setTrapFilters(Vector filters)
	{
		trapFilters = filters == null ? new Vector() : filters;
	}

	/** Adds the filter, in place of a filter of the same name. */
	public void addTrapFilter(TrapFilterHolder holder)
	{
		synchronized (trapFilters)
		{
			for (int i = trapFilters.size() - 1; i >= 0; i--)
			{
				if (((TrapFilterHolder) trapFilters.elementAt(i)).getFilterName().equals(holder.getFilterName()))
				{
					trapFilters.removeElementAt(i);
				}
			}
			trapFilters.addElement(holder);
		}
	}

	/** The trap ports, comma separated. */
	public String getPortString()
	{
		return portString;
	}

	public int[] getPortArray()
	{
		// Commas and spaces both separate, so "162, 1162" gives {162, 1162}. A token that is not a
		// number is logged and skipped.
		StringTokenizer st = new StringTokenizer(portString, ", ");
		Vector ports = new Vector();
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			try
			{
				ports.addElement(Integer.valueOf(token.trim()));
			}
			catch (NumberFormatException nfe)
			{
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Invalid trap port ") + token, null); // No I18N
			}
		}
		int[] arr = new int[ports.size()];
		for (int i = 0; i < arr.length; i++)
		{
			arr[i] = ((Integer) ports.elementAt(i)).intValue();
		}
		return arr;
	}

	/** Adds the ports to (add) or takes them from the trap ports. */
	public void updatePortString(int[] ports, boolean add)
	{
		int[] current = getPortArray();
		Vector result = new Vector();
		for (int i = 0; i < current.length; i++)
		{
			result.addElement(Integer.valueOf(current[i]));
		}
		for (int i = 0; ports != null && i < ports.length; i++)
		{
			Integer port = Integer.valueOf(ports[i]);
			// Adding keeps the order and skips ports already present. Removing takes out one
			// occurrence. For example, "162,1162" plus {1162, 2000} gives "162,1162,2000".
			if (add && !result.contains(port))
			{
				result.addElement(port);
			}
			else if (!add)
			{
				result.removeElement(port);
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < result.size(); i++)
		{
			if (i > 0)
			{
				sb.append(',');
			}
			sb.append(result.elementAt(i));
		}
		// Only the string changes. The ports listened on stay as they are until checkAndRegister.
		portString = sb.toString();
	}

	/** Listens on the ports of the new port string instead of the current ones. */
	public void checkAndRegister(String newPortString)
	{
		// Deregisters before the new ports are registered, so the listener does not stay on the
		// old ones.
		deRegisterForTraps();
		portString = newPortString == null ? "" : newPortString.trim();
		registerForTraps();
	}

	public void saveTrapPortToFile(String fileName)
	{
		try
		{
			confReader.saveTrapPort(fileName, portString);
		}
		catch (IOException ioe)
		{
			// A failed save is logged, not thrown, and the ports in memory are kept.
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Cannot save the trap ports to ") + fileName + ": " + ioe, null); // No I18N
		}
	}

	public void registerForTraps()
	{
		notifier.registerForTraps(getPortArray(), this);
	}

	public void deRegisterForTraps()
	{
		notifier.deRegister(this);
	}

	/** Stops the trap input (server shut down). */
	public void cleanUp()
	{
		// The current graceful setting is passed again, because setGracefulShutDown changes only
		// the field.
		notifier.setGraceShutDown(gracefulShutDown);
		notifier.close();
	}

	public void setTransientPduFlag(boolean flag)
	{
		transientPduFlag = flag;
	}

	public void setDropTrapWhileUnmanaged(boolean flag)
	{
		dropTrapWhileUnmanaged = flag;
	}

	public void setGracefulShutDown(boolean flag)
	{
		gracefulShutDown = flag;
	}
}
