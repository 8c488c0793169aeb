package com.adventnet.me.opmanager.service.tpiservice.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the ServiceDesk Plus OnDemand integration: the accounts server of each data
 * centre domain, the request template and closure fields, and the custom field key mapping.
 */
public class SDPODConstants {

    /**
     * Accounts server (OAuth) of each domain suffix given in the OnDemandDomain property.
     */
    public static final Map<String, String> ACCOUNTS_URL_MAP = new HashMap<>();

    /**
     * The fields asked for when the import history of a bulk load is listed.
     */
    public static final String[] SDPOD_FIELDS_REQUIRED = {"id", "job_id", "status", "file_name", "total_records", "success_records", "failed_records"};

    /**
     * The template used for new requests unless the product sets another.
     */
    public static String templateName = "Default Request";

    /**
     * These three stay null until the product sets them.
     */
    public static String resolutionNotes;

    public static String closureComment;

    public static String closureCode;

    /**
     * Custom field key of a request mapped to the SDP OnDemand field name (udf_* fields go under
     * udf_fields).
     */
    public static Map<String, String> sdpodCustomkeymap = new HashMap<>();

    static {
        // Keys keep their leading dot; for example ".eu" maps to the accounts server at
        // accounts.zoho.eu.
        ACCOUNTS_URL_MAP.put(".com", "https://accounts.zoho.com");
        ACCOUNTS_URL_MAP.put(".eu", "https://accounts.zoho.eu");
        ACCOUNTS_URL_MAP.put(".in", "https://accounts.zoho.in");
        ACCOUNTS_URL_MAP.put(".com.au", "https://accounts.zoho.com.au");
        ACCOUNTS_URL_MAP.put(".com.cn", "https://accounts.zoho.com.cn");
        ACCOUNTS_URL_MAP.put(".jp", "https://accounts.zoho.jp");
    }
}
