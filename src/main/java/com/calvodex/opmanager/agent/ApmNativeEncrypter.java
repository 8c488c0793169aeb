package com.calvodex.opmanager.agent;

/**
 * Calls to EncodeString need the native library loaded by the static block below, or they fail
 * with UnsatisfiedLinkError.
 */
public class ApmNativeEncrypter {
    /**
     * native method for encoding
     * 
     * @param toEncode
     * @return encoded string
     */
    public native String EncodeString(String toEncode);
    static {
        // loadLibrary throws Errors (UnsatisfiedLinkError), not Exceptions, so a missing library
        // is not caught here.
        try {
            System.loadLibrary("APMNativeEncrypter");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
