package com.me.cp;

/**
 * Hands the credential-provider code the application's implementations, here its database layer.
 */
public class CPLookupUtil {

    private static final CPLookupUtil INSTANCE = new CPLookupUtil();

    /**
     * One CPNMSDBHandler, made when the class loads, is shared by every caller.
     */
    private final CPDBHandler dbHandler = new CPNMSDBHandler();

    private CPLookupUtil() {
    }

    public static CPLookupUtil getInstance() {
        return INSTANCE;
    }

    public CPDBHandler getDBHandler() {
        return dbHandler;
    }
}
