/*
 * Holds fixed settings for real browser monitoring: browser codes, timing defaults and limits, key
 * names, script folders and a table of device presets. Each preset in the enum pairs a device name
 * with a resolution and one user agent per browser family. The two static lookups map a device
 * name string, plus a browser code for the agent, onto one preset's values, and fall back to the
 * desktop preset.
 */
package com.adventnet.appmanager.util;

import java.io.File;

public class RBMConstants {

    private static final String FILE_EXTENSION = "py";
    /**
     * Relative paths, so they resolve against the process's working directory; the test folder is
     * the test subfolder of the script folder, e.g. ./projects/webscripts/test on Unix.
     */
    private static final String SCRIPT_LOCATION = "." + File.separator + "projects" + File.separator + "webscripts";
    private static final String TEST_SCRIPT_LOCATION = "." + File.separator + "projects" + File.separator + "webscripts" + File.separator + "test";

    /**
     * Browser codes compared by getRbmUserAgent: only 2 and 4 select the Chrome agent column; 1, 3
     * and any other value select the Firefox column.
     */
    public static final int REALBROWSER_FIREFOX = 1;
    public static final int REALBROWSER_CHROME = 2;
    public static final int REALBROWSER_IE = 3;
    public static final int REALBROWSER_EDGE = 4;
    /**
     * Each default sits at or below its paired limit: page load 60 of 120, think time 3 of 10, and
     * a polling interval of 10 with a floor of 5.
     */
    public static final int DEFAULT_PAGELOADTIMEOUT = 60;
    public static final int DEFAULT_THINKTIME = 3;
    public static final int MAX_THINKTIME = 10;
    public static final int MAX_PAGELOADTIMEOUT = 120;
    public static final int DEFAULT_POLLING_INTERVAL = 10;
    public static final int MIN_POLLING_INTERVAL = 5;
    public static final int EUMAGENT_VERSION_RESOLUTION_SUPPORTED = 2117;
    public static final int EUMAGENT_VERSION_TOTP_SUPPORTED = 2203;
    public static final String RBM_RECORDING = "RBMRecording";
    public static final String RBM_BASE_URL_AND_RESOLUTION = "RBMBaseUrlAndResolution";
    public static final String RBM_KEY = "RBMKey";
    public static final String USER_ID = "userId";
    public static final String LAST_MODIFIED_TIME = "lastModifiedTime";
    public static final String RBM_MONITOR_TYPE = "RBM";

    public enum RBM_DEVICE_TYPES {
        /**
         * Each resolution is two comma-separated numbers in one string; the first argument is the
         * name that the switch labels in both lookups must match exactly, case included.
         */
        RBM_DEVICE_TYPES_DESKTOP_MEDIUM("Desktop_Medium","1600,900","Mozilla/5.0 (rv:128.0) Gecko/20100101 Firefox/128.0","Mozilla/5.0 AppleWebKit/537.36 (KHTML, like Gecko) Chrome/140.0.0.0 Safari/537.36 Edg/140.0.0.0"),
        RBM_DEVICE_TYPES_TAB_IPAD("Tab_Ipad","810,1080","Mozilla/5.0 (iPad; CPU OS 14_7_1 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/14.1.2 Mobile/15E148 Safari/604.1","Mozilla/5.0 (iPad; CPU OS 11_0 like Mac OS X) AppleWebKit/604.1.34 (KHTML, like Gecko) Version/11.0 Mobile/15A5341f Safari/604.1"),
        RBM_DEVICE_TYPES_MOBILE_IPHONE_8_PLUS("Mobile_Iphone_8_Plus","411,823","Mozilla/5.0 (Linux; Android 11; Pixel 2XL) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/88.0.4324.152 Mobile Safari/537.36","Mozilla/5.0 (Linux; Android 8.0.0; Pixel 2 XL Build/OPD1.170816.004) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.87 Mobile Safari/537.36");

        private String deviceType = null;
        private String resolution = null;
        private String firefoxUserAgent = null;
        private String chromeUserAgent = null;

        private RBM_DEVICE_TYPES(String deviceType,String resolution,String firefoxUserAgent,String chromeUserAgent){
            this.deviceType = deviceType;
            this.resolution = resolution;
            this.firefoxUserAgent = firefoxUserAgent;
            this.chromeUserAgent = chromeUserAgent;	
        }

        public String getDeviceType(){
            return deviceType;
        }

        public String getResolution(){
            return resolution;
        }

        public String getFirefoxUserAgent(){
            return firefoxUserAgent;
        }

        public String getChromeUserAgent(){
            return chromeUserAgent;
        }
    }

    /**
     * Maps a device name to its preset's resolution; any name not matching a case, such as
     * "Laptop", yields the desktop value "1600,900", while a null name throws NullPointerException
     * because Java's switch on a String dereferences it.
     */
    public static String getRbmResolution(String deviceType){
        String resolution = "";
        switch(deviceType){
            case "Desktop_Medium"	:   resolution = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getResolution();
            break;
            case "Tab_Ipad"		    :   resolution = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_TAB_IPAD.getResolution();
            break;
            case "Mobile_Iphone_8_Plus" :   resolution = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_MOBILE_IPHONE_8_PLUS.getResolution();
            break;
            default :   resolution = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getResolution();
            break;
        }
        return resolution;
    }

    /**
     * Picks the agent column by browser code, then the row by device name, each with a desktop
     * fallback; e.g. ("Tab_Ipad", 2) returns the iPad Chrome agent and ("Tab_Ipad", 7) the iPad
     * Firefox agent. A null device name throws as in getRbmResolution.
     */
    public static String getRbmUserAgent(String deviceType, int browserType){
        String userAgent = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getFirefoxUserAgent();// Default

        if((browserType == REALBROWSER_CHROME) || (browserType == REALBROWSER_EDGE)){
            // Agent for Chrome and Edge browser. Edge has the same UA as Chrome.
            switch(deviceType){
                case "Desktop_Medium"	    :   userAgent = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getChromeUserAgent();
                break;
                case "Tab_Ipad"		        :   userAgent = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_TAB_IPAD.getChromeUserAgent();
                break;
                case "Mobile_Iphone_8_Plus" :   userAgent = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_MOBILE_IPHONE_8_PLUS.getChromeUserAgent();
                break;
                default			        :   userAgent = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getChromeUserAgent();
                break;
            }
        }
        else {
            // Reached for Firefox, IE and any unrecognised browser code.
            switch(deviceType){
                case "Desktop_Medium"	    :   userAgent = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getFirefoxUserAgent();
                break;
                case "Tab_Ipad"		        :   userAgent = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_TAB_IPAD.getFirefoxUserAgent();
                break;
                case "Mobile_Iphone_8_Plus" :   userAgent = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_MOBILE_IPHONE_8_PLUS.getFirefoxUserAgent();
                break;
                default			        :   userAgent = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getFirefoxUserAgent();
                break;
            }
        }
        return userAgent;
    }

    /**
     * Get test script location (base path)
     *
     * @return the test script location.
     */
    public static String getTestScriptLocation() {
        return TEST_SCRIPT_LOCATION;
    }

    /**
     * Get script location.
     *
     * @return the script location.
     */
    public static String getScriptLocation() {
        return SCRIPT_LOCATION;
    }

    /**
     * Get file extension.
     *
     * @return the file extension.
     */
    public static String getFileExtension() {
        return FILE_EXTENSION;
    }

}
