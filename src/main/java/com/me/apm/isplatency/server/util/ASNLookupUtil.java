/*
 * Resolves an IPv4 address string to an autonomous-system number, name and organisation, using XML
 * data read from a resources folder on the first lookup. One shared instance holds two maps: one
 * sorted by each range's start address and giving its end address and AS number, the other giving
 * each AS number's name and organisation. A lookup packs the address into a number, takes the
 * nearest range start at or below it and checks the range end before attaching names. Missing or
 * unreadable files are logged and skipped, so lookups can run against partial data, and unknown AS
 * numbers get a generated name.
 */
package com.me.apm.isplatency.server.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ASNLookupUtil {

    /**
     * Read in this order after the names file; an entry whose start address repeats an earlier one
     * replaces it, since TreeMap.put overwrites.
     */
    private static final String[] ASIP_INFO_FILES = {
            "ASIPInfo_One.xml",
            "ASIPInfo_Two.xml",
            "ASIPInfo_Three.xml",
            "ASIPInfo_Four.xml",
            "ASIPInfo_Five.xml"
    };
    private static final String AS_NAMES_FILE = "ASNames.xml";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile ASNLookupUtil instance;

    /**
     * Key is a range's start address in ipToLong's numbering; value is {end address, AS number}.
     * The sorted order lets floorEntry find the candidate range.
     */
    private final TreeMap<Long, long[]> ipRanges = new TreeMap<>();
    private final Map<Integer, String[]> asNames = new HashMap<>();

    /**
     * Set only after the folder path resolves and every file has been tried; if the path lookup
     * throws it stays false, and the next lookup tries again.
     */
    private volatile boolean loaded = false;

    private ASNLookupUtil() {
    }

    /**
     * Construction loads nothing; the data files are read on the first lookup.
     */
    public static ASNLookupUtil getInstance() {
        if (instance == null) {
            synchronized (ASNLookupUtil.class) {
                if (instance == null) {
                    instance = new ASNLookupUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null both when the file is absent and when parsing fails, so callers skip either
     * case the same way.
     */
    private static Document parseXml(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            AMLog.debug("ASNLookupUtil: data file not found: " + filePath);
            return null;
        }
        try {
            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            return builder.parse(file);
        }
        catch (Exception e) {
            AMLog.debug("ASNLookupUtil: XML parse error for " + filePath + ": " + e.getMessage());
            return null;
        }
    }

    static long ipToLong(String ip) {
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            throw new IllegalArgumentException("Invalid IPv4: " + ip);
        }
        long result = 0;
        for (int i = 0; i < 4; i++) {
            int octet = Integer.parseInt(parts[i].trim());
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException("Invalid IPv4 octet: " + parts[i]);
            }
            result = (result << 8) | octet;
        }
        return result;
    }

    public ASNInfo lookup(String ipAddress) {
        if (ipAddress == null || ipAddress.isEmpty() || "-".equals(ipAddress)) {
            return null;
        }

        ensureLoaded();

        long ipLong;
        try {
            ipLong = ipToLong(ipAddress);
        }
        catch (IllegalArgumentException e) {
            return null;
        }
        catch (Exception e) {
            AMLog.debug("ASNLookupUtil: unexpected error for IP " + ipAddress + ": " + e.getMessage());
            return null;
        }

        // Greatest start not above the address; e.g. with a range 100–200 and the next starting at
        // 300, address 250 lands on the first range and fails the end check below.
        Map.Entry<Long, long[]> entry = ipRanges.floorEntry(ipLong);
        if (entry == null) {
            return null;
        }

        long[] rangeData = entry.getValue();
        long endIp = rangeData[0];
        // The AS number was stored in the long array and is narrowed back here.
        int asNumber = (int) rangeData[1];

        if (ipLong > endIp) {
            return null;
        }

        String[] names = asNames.get(asNumber);
        // Without a names entry, AS 64512 is reported as "AS64512" with an empty organisation.
        String asName = names != null ? names[0] : "AS" + asNumber;
        String orgName = names != null ? names[1] : "";

        return new ASNInfo(asNumber, asName, orgName);
    }

    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        // Names are loaded before ranges, and both are done before the flag is set.
        synchronized (this) {
            if (loaded) {
                return;
            }
            try {
                String baseDir = AMSecurityUtil.AMFolders.ISP_ASN_RESOURCES_FOLDER.getCanonicalPath();
                loadASNames(baseDir + File.separator + AS_NAMES_FILE);
                for (String fileName : ASIP_INFO_FILES) {
                    loadASIPInfo(baseDir + File.separator + fileName);
                }
                loaded = true;
                AMLog.info("ASNLookupUtil: loaded " + ipRanges.size() + " IP ranges and " + asNames.size() + " AS names");
            }
            catch (Exception e) {
				AMLog.debug("ASNLookupUtil: ensureLoaded: failed to load ASN Files : Message : " + e.getMessage());
            }
        }
    }

    /**
     * Later elements with the same AS number overwrite earlier ones; a bad AS_NUMBER stops the
     * rest of the file but keeps the entries already added.
     */
    private void loadASNames(String filePath) {
        try {
            Document doc = parseXml(filePath);
            if (doc == null) {
                return;
            }
            NodeList nodes = doc.getElementsByTagName("AutonomousSystems");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element) nodes.item(i);
                int asNumber = Integer.parseInt(el.getAttribute("AS_NUMBER"));
                String asName = el.getAttribute("AS_NAME");
                String orgName = el.getAttribute("ORG_NAME");
                asNames.put(asNumber, new String[]{asName, orgName});
            }
        }
        catch (Exception e) {
            AMLog.debug("ASNLookupUtil: failed to load AS names from " + filePath + ": " + e.getMessage());
        }
    }

    private void loadASIPInfo(String filePath) {
        try {
            Document doc = parseXml(filePath);
            if (doc == null) {
                return;
            }
            // START_IP and END_IP must be decimal integers in ipToLong's numbering, not dotted
            // quads; a parse failure ends this file partway.
            NodeList nodes = doc.getElementsByTagName("AS_IPInfo");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element) nodes.item(i);
                long startIp = Long.parseLong(el.getAttribute("START_IP"));
                long endIp = Long.parseLong(el.getAttribute("END_IP"));
                int asNum = Integer.parseInt(el.getAttribute("AS_NUMBER"));
                ipRanges.put(startIp, new long[]{endIp, asNum});
            }
        }
        catch (Exception e) {
            AMLog.debug("ASNLookupUtil: failed to load IP ranges from " + filePath + ": " + e.getMessage());
        }
    }

    public static final class ASNInfo {
        public final int asNumber;
        public final String asName;
        public final String orgName;

        private ASNInfo(int asNumber, String asName, String orgName) {
            this.asNumber = asNumber;
            this.asName = asName;
            this.orgName = orgName;
        }

        /**
         * False for an AS number of zero or below.
         */
        public boolean isValid() {
            return asNumber > 0;
        }
    }
}
