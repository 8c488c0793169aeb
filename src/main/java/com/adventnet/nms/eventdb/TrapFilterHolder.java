package com.adventnet.nms.eventdb;

import com.adventnet.snmp.snmp2.SnmpPDU;

import java.io.Serializable;
import java.util.Properties;

/**
 * A trap filter as the trap configuration holds it: its name, the traps it applies to (enterprise
 * OID, generic and specific type of a v1 trap, or the trap OID of a v2c trap; an empty or "*"
 * value matches any), the TrapFilter class that does the filtering, and whether it is enabled. Its
 * properties (name, enterpriseOid, genericType, specificType, trapOid, classname, enableType) are
 * what conf/trap.filters and the TrapFilter table store.
 */
public class TrapFilterHolder implements Serializable
{
	/**
	 * Empty patterns match any trap, so a new holder applies to every trap until it is narrowed.
	 */
	private String filterName = "";
	private String enterpriseOid = "";
	private String genericType = "";
	private String specificType = "";
	private String trapOid = "";
	private String className = "";
	private boolean enableType = true;

	public TrapFilterHolder()
	{
	}

	public String getFilterName() { return filterName; }
	public void setFilterName(String filterName) { this.filterName = filterName; }
	public String getEnterpriseOid() { return enterpriseOid; }
	public void setEnterpriseOid(String oid) { enterpriseOid = oid; }
	public String getGenericType() { return genericType; }
	public void setGenericType(String type) { genericType = type; }
	public String getSpecificType() { return specificType; }
	public void setSpecificType(String type) { specificType = type; }
	public String getTrapOid() { return trapOid; }
	public void setTrapOid(String oid) { trapOid = oid; }
	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public boolean getEnableType() { return enableType; }
	public void setEnableType(boolean enableType) { this.enableType = enableType; }

	/** True when the trap is one the filter applies to. */
	public boolean matches(SnmpPDU pdu)
	{
		// Version 0 is SNMP v1, matched by enterprise and the generic and specific types. Any
		// other version is matched by the trap OID alone.
		if (pdu.getVersion() == 0)
		{
			return matchOid(enterpriseOid, pdu.getEnterprise() == null ? null : pdu.getEnterprise().toString())
				&& matchValue(genericType, String.valueOf(pdu.getTrapType()))
				&& matchValue(specificType, String.valueOf(pdu.getSpecificType()));
		}
		return matchOid(trapOid, pdu.getTrapOID() == null ? null : pdu.getTrapOID().toString());
	}

	private static boolean isAny(String pattern)
	{
		// An empty pattern, "*" or "NULL" in any case matches anything. "NULL" is compared
		// untrimmed, so " NULL" is not a wildcard.
		return pattern == null || pattern.trim().length() == 0 || pattern.trim().equals("*") || pattern.equalsIgnoreCase("NULL"); // No I18N
	}

	private static boolean matchValue(String pattern, String value)
	{
		// An exact match after trimming: genericType "6" matches trap type 6. There are no ranges
		// or lists.
		return isAny(pattern) || pattern.trim().equals(value);
	}

	private static boolean matchOid(String pattern, String oid)
	{
		if (isAny(pattern))
		{
			return true;
		}
		if (oid == null)
		{
			// A specific pattern never matches a trap that has no OID.
			return false;
		}
		// A leading dot is added to both sides, so "1.3.6.1.4" equals ".1.3.6.1.4". The match is
		// exact, not a prefix.
		String p = pattern.trim().startsWith(".") ? pattern.trim() : "." + pattern.trim();
		String o = oid.startsWith(".") ? oid : "." + oid;
		return o.equals(p);
	}

	public Properties getProperties()
	{
		Properties p = new Properties();
		// Without a name nothing is put, so an unnamed filter has empty properties and is not
		// saved.
		if (filterName != null && filterName.length() > 0)
		{
			p.put("name", filterName); // No I18N
			p.put("enterpriseOid", enterpriseOid == null ? "" : enterpriseOid); // No I18N
			p.put("genericType", genericType == null ? "" : genericType); // No I18N
			p.put("specificType", specificType == null ? "" : specificType); // No I18N
			p.put("trapOid", trapOid == null ? "" : trapOid); // No I18N
			p.put("classname", className == null ? "" : className); // No I18N
			p.put("enableType", String.valueOf(enableType)); // No I18N
		}
		return p;
	}

	public void setProperties(Properties p)
	{
		// Missing keys become empty strings, which match any trap.
		filterName = p.getProperty("name", ""); // No I18N
		enterpriseOid = p.getProperty("enterpriseOid", ""); // No I18N
		genericType = p.getProperty("genericType", ""); // No I18N
		specificType = p.getProperty("specificType", ""); // No I18N
		trapOid = p.getProperty("trapOid", ""); // No I18N
		className = p.getProperty("classname", ""); // No I18N
		// Anything but "false" (in any case, trimmed) enables the filter, so a missing or odd
		// value means enabled.
		enableType = !"false".equalsIgnoreCase(p.getProperty("enableType", "true").trim()); // No I18N
	}
}
