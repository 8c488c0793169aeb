package com.me.apm.domaindiscovery.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the host names out of discovery tool output.
 */
public class DiscoveryParser {

    private DiscoveryParser() {
    }

    /**
     * The DNS names of the "Subject Alternative Name:" lines of nmap's ssl-cert output, in order
     * and without repeats; none for empty output.
     */
    public static List<String> sanEntries(String nmapOutput) {
        Set<String> names = new LinkedHashSet<>();
        if (nmapOutput != null) {
            // Splitting on LF or CRLF keeps a trailing carriage return out of the last SAN entry
            // of each line.
            for (String line : nmapOutput.split("\\r?\\n")) {
                int at = line.indexOf("Subject Alternative Name:");
                if (at < 0) {
                    continue;
                }
                for (String entry : line.substring(at + "Subject Alternative Name:".length()).split(",")) {
                    entry = entry.trim();
                    // A bare "DNS:" (length 4) carries no name and is skipped.
                    if (entry.startsWith("DNS:") && entry.length() > 4) {
                        names.add(entry.substring(4).trim().toLowerCase());
                    }
                }
            }
        }
        return new ArrayList<>(names);
    }
}
