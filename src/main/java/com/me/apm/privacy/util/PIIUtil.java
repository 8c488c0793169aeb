package com.me.apm.privacy.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Personal-data helpers shared by the consent pages.
 */
public class PIIUtil {

    /**
     * Consent module name to the settings page where its integration is configured; a module
     * without an entry shows no link. The MSP cloud page is chosen by ConsentUtil itself.
     */
    public static final Map<String, String> moduleVsForwardUrl = new HashMap<String, String>();
}
