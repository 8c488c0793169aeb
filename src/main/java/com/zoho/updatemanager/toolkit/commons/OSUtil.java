/*
 * Classifies the running operating system once, at class load, from the os.name system property
 * into one of four coarse values, and answers every query against that cached value.
 */
package com.zoho.updatemanager.toolkit.commons;

import java.util.Locale;

import lombok.experimental.UtilityClass;

@UtilityClass
public class OSUtil {
    public enum SimpleOS {
        Windows, Linux, Mac, Unknown
    }

    private static final SimpleOS CURRENT_OS;
    static {
        String osString = System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH);
        CURRENT_OS = simpleOS(osString);
    }

    private static SimpleOS simpleOS(String osString) {
        if(osString == null) {
            return SimpleOS.Unknown;
        }
        osString = osString.toLowerCase(Locale.ENGLISH);
        // The checks run in order and the first match wins. Solaris and SunOS are grouped with
        // Linux, so "sunos 5.11" gives Linux, and any name that matches nothing gives Unknown.
        if(osString.startsWith("mac")) {
            return SimpleOS.Mac;
        }
        if(osString.contains("windows")) {
            return SimpleOS.Windows;
        }
        if(osString.contains("solaris") || osString.contains("linux") || osString.contains("sunos")) {
            return SimpleOS.Linux;
        }
        return SimpleOS.Unknown;

    }

    public static SimpleOS currentOS() {
        return CURRENT_OS;
    }

    public static boolean isWindows() {
        return CURRENT_OS == SimpleOS.Windows;
    }

    public static boolean isLinux() {
        return CURRENT_OS == SimpleOS.Linux;
    }

    public static boolean isMac() {
        return CURRENT_OS == SimpleOS.Mac;
    }

    public static boolean isUnix() {
        // Unix means only Linux or Mac here, so an Unknown system is never reported as Unix.
        return isLinux() || isMac();
    }
}
