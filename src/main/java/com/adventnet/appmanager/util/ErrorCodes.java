package com.adventnet.appmanager.util;

/**
 * Simple class to store Database specific Error Codes
 */


public class ErrorCodes {

    /**
     * 1062 is the MySQL error code for a duplicate entry on a unique key.
     */
    public static final int duplicatekey = 1062;
}
