package com.adventnet.me.opmanager.service.tpiservice.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of the SIEM integration: the products, the fields of audit and access events sent,
 * and the severities and facilities the product sets at start.
 */
public class SIEMConstants {

    /**
     * Lower-case constant names, so valueOf needs "add", "update" or "delete" exactly.
     */
    public enum Operation {
        add, update, delete
    }

    /**
     * valueOf is case-sensitive, so "Splunk" matches and "SPLUNK" does not.
     */
    public enum SIEMProducts {
        SIEM, Splunk
    }

    /**
     * The TPISettings product names a SIEM integration is stored under.
     */
    public static final List<String> SIEM_PRODUCTLIST = Arrays.asList("TPI_SIEM", "TPI_SPLUNK");

    /**
     * The fields of an audit event that go into the syslog message.
     */
    public static final List<String> AUDIT_LOG_FIELDS = Arrays.asList("DateandTime", "UserName", "ClientAddress", "Description", "DeviceName", "Modules");

    /**
     * The fields of an access event that go into the syslog message.
     */
    public static final List<String> ACCESS_LOG_FIELDS = Arrays.asList("DateandTime", "UserName", "ClientAddress", "Method", "URL", "Status", "BytesSent", "UserAgent");

    /**
     * Extra audit operation criteria (SIEM_ADDITIONAL_AUDIT_CRITERIA).
     */
    public static final List<String> additional_criteria = new ArrayList<>();

    /**
     * The host name written in every message.
     */
    public static String hostName = "";

    /**
     * Severity and facility that replace the format's own for audit and access events, when set
     * above 0.
     */
    public static int customSeverity = 0;

    /**
     * Like customSeverity, a value of 0 or below keeps the format's own facility; both are shared
     * by every sender.
     */
    public static int customFacility = 0;

    /**
     * Alarm severity id to syslog severity; an alarm whose format severity is opm_sev takes the
     * mapped one.
     */
    public static Map<Object, Object> sevMap = new HashMap<>();

    /**
     * Mutable, like sevMap, and set by the product at start along with the custom values.
     */
    public static int opm_sev = 9;
}
