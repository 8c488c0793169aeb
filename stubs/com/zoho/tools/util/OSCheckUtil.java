// Stand-in for the maker's update-tool library (com.zoho.tools): the platform check.
package com.zoho.tools.util;

public class OSCheckUtil {

    public static boolean isWindowsPlatform() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
