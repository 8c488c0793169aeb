package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Works out the IPv4 addresses a network discovery scans: either a range (from, to) read with its
 * netmask, or a network address with a CIDR prefix length. Network and broadcast addresses of the
 * subnet are left out, except for /31 and /32 networks.
 */
public class CIDRCalculator
{
    /**
     * Dotted form of the netmask, e.g. 255.255.255.0 for a prefix length of 24.
     */
    public String netmaskIP = null;

    private long fromAddress = -1;
    private long toAddress = -1;
    private long mask = -1;
    private int totalDevices = 0;

    public CIDRCalculator()
    {
    }

    /**
     * An invalid from or to becomes -1, which empties the range. An invalid netmask becomes -1,
     * which turns off skipping of network and broadcast addresses.
     */
    public CIDRCalculator(String fromIP, String toIP, String netmask)
    {
        this.fromAddress = toLong(fromIP);
        this.toAddress = toLong(toIP);
        this.netmaskIP = netmask;
        this.mask = toLong(netmask);
    }

    public CIDRCalculator(String netWorkAddress, int maskID)
    {
        long address = toLong(netWorkAddress);
        if (address >= 0 && maskID >= 0 && maskID <= 32)
        {
            this.mask = maskID == 0 ? 0L : (0xFFFFFFFFL << (32 - maskID)) & 0xFFFFFFFFL;
            this.netmaskIP = toIP(this.mask);
            this.fromAddress = address & this.mask;
            this.toAddress = this.fromAddress | (~this.mask & 0xFFFFFFFFL);
        }
    }

    /**
     * Counts the addresses between the two ends, both included (0 when either end is not a valid
     * address or the range is reversed).
     */
    public int getTotalNoOfDevices()
    {
        if (fromAddress < 0 || toAddress < 0 || toAddress < fromAddress)
        {
            totalDevices = 0;
        }
        else
        {
            totalDevices = (int) (toAddress - fromAddress + 1);
        }
        return totalDevices;
    }

    /**
     * The addresses of the range, without the subnet's network and broadcast addresses.
     */
    public List<String> getDevicesList()
    {
        List<String> devices = new ArrayList<String>();
        if (getTotalNoOfDevices() <= 0)
        {
            return devices;
        }
        // Skipping applies only to a real mask shorter than /31. /31 (0xFFFFFFFE) and /32 have no
        // network or broadcast address, and mask 0 or -1 turns skipping off.
        boolean skipEnds = mask > 0 && mask < 0xFFFFFFFEL;
        for (long ip = fromAddress; ip <= toAddress; ip++)
        {
            if (skipEnds)
            {
                long host = ip & (~mask & 0xFFFFFFFFL);
                if (host == 0 || host == (~mask & 0xFFFFFFFFL))
                {
                    continue;
                }
            }
            devices.add(toIP(ip));
        }
        AMLog.logDiscoveryInfo("CIDRCalculator : " + devices.size() + " devices between " + toIP(fromAddress) + " and " + toIP(toAddress));//No I18N
        return devices;
    }

    /**
     * Number of addresses from fromIP to toIP, both included; 0 when either is not an IPv4
     * address or toIP comes before fromIP.
     */
    public int checkIP(String fromIP, String toIP)
    {
        long from = toLong(fromIP);
        long to = toLong(toIP);
        if (from < 0 || to < 0 || to < from)
        {
            return 0;
        }
        return (int) (to - from + 1);
    }

    /**
     * Adds to the list the given number of consecutive addresses starting at fromIP.
     */
    public List<String> getDevicesList(String fromIP, int totalDevices, List<String> devicesList)
    {
        long from = toLong(fromIP);
        if (from < 0)
        {
            return devicesList;
        }
        for (long ip = from; ip < from + totalDevices && ip <= 0xFFFFFFFFL; ip++)
        {
            devicesList.add(toIP(ip));
        }
        return devicesList;
    }

    private static long toLong(String ip)
    {
        if (ip == null)
        {
            return -1;
        }
        // Needs exactly four dot-separated parts, each a number 0..255. A host name, IPv6 or 1.2.3
        // gives -1.
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4)
        {
            return -1;
        }
        long value = 0;
        try
        {
            for (String part : parts)
            {
                int octet = Integer.parseInt(part.trim());
                if (octet < 0 || octet > 255)
                {
                    return -1;
                }
                value = (value << 8) | octet;
            }
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
        return value;
    }

    private static String toIP(long value)
    {
        // The inverse of toLong; only the low 32 bits are read.
        return ((value >> 24) & 0xFF) + "." + ((value >> 16) & 0xFF) + "." + ((value >> 8) & 0xFF) + "." + (value & 0xFF);
    }
}
