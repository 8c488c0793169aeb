// Stand-in for the maker's usage-tracking client (com.me.tools.zcutil): the usage-tracking service. Nothing is sent from this build: uploads fail and no data comes back.
package com.me.tools.zcutil;

import java.io.IOException;
import java.util.Properties;

public class METrack {

    private static final ZCUtil ZC_UTIL = new ZCUtil();

    public METrack(String confDir, String productHome, String userName, String password, String classDir, boolean debug, Properties proxy, String formName) {
    }

    public METrack(String confDir, String productHome, String userName, String password, String classDir, boolean debug, Properties proxy, String formName, int databaseType) {
    }

    public void appStart() {
    }

    public static ZCUtil getZCUtil() {
        return ZC_UTIL;
    }

    public static void updateUserDetails(Properties proxy) {
    }

    public static String updateMultiFormdData(ApplicationData data, Properties proxy) throws IOException {
        throw new IOException("The usage-tracking service is not available");
    }

    public static void shutdown() {
    }

    public static void shutdown(Properties proxy) {
    }
}
