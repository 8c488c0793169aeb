// Stand-in for a vendor SSH library (com.maverick): its algorithm settings applied to JSch, which does the SSH work here.
package com.maverick.ssh;

import com.jcraft.jsch.JSch;

/**
 * The process-wide SSH algorithm lists, "Ciphers", "Kex" and "Macs" (comma separated), as JSch
 * uses them for every session it opens.
 */
public class AdaptiveConfiguration {

    public static String getGlobalConfig(String key) {
        String[] k = keys(key);
        return k == null ? null : JSch.getConfig(k[0]);
    }

    public static void setGlobalConfig(String key, String value) {
        String[] k = keys(key);
        if (k == null || value == null || value.trim().isEmpty()) {
            return;
        }
        for (String jschKey : k) {
            JSch.setConfig(jschKey, value);
        }
    }

    private static String[] keys(String key) {
        switch (key) {
            case "Ciphers": return new String[] {"cipher.s2c", "cipher.c2s"};
            case "Kex": return new String[] {"kex"};
            case "Macs": return new String[] {"mac.s2c", "mac.c2s"};
            default: return null;
        }
    }
}
