package com.me.apm.googlecloudplatform.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fixed names of the Google Cloud monitors: the Cloud Storage API methods whose per-method counters are
 * reported (method label in Cloud Monitoring to the monitor's attribute name) and the display names of the
 * regions.
 */
public final class GCPConstants {

    /**
     * Must stay above the mapping fields. Static fields initialise in order, so a later
     * declaration would leave this array null when storageMappings runs. Each method gets one
     * attribute per suffix, e.g. "ReadObject" gives "ReadObjectRequestCount".
     */
    private static final String[] STORAGE_METHODS = { "ReadObject", "WriteObject", "ListObjects", "GetObjectMetadata",
            "DeleteObject", "CopyObject", "ComposeObject", "RewriteObject", "UpdateObjectMetadata" };

    /** Cloud Storage API method label to its request-count attribute. */
    public static final Map<String, String> requestCountMappings = storageMappings("RequestCount");
    /** Cloud Storage API method label to its received-bytes attribute. */
    public static final Map<String, String> receivedBytesMappings = storageMappings("ReceivedBytes");
    /** Cloud Storage API method label to its sent-bytes attribute. */
    public static final Map<String, String> sentBytesMappings = storageMappings("SentBytes");

    /** Region id to its location. */
    public static final Map<String, String> gcpLocations;

    static {
        // Insertion order is kept, so regions list in the order written below.
        Map<String, String> locations = new LinkedHashMap<>();
        // "us", "eu" and "asia" are multi-region locations, not single regions.
        String[][] regions = {
            { "asia-east1", "Taiwan" }, { "asia-east2", "Hong Kong" }, { "asia-northeast1", "Tokyo" },
            { "asia-northeast2", "Osaka" }, { "asia-northeast3", "Seoul" }, { "asia-south1", "Mumbai" },
            { "asia-south2", "Delhi" }, { "asia-southeast1", "Singapore" }, { "asia-southeast2", "Jakarta" },
            { "australia-southeast1", "Sydney" }, { "australia-southeast2", "Melbourne" },
            { "europe-central2", "Warsaw" }, { "europe-north1", "Finland" }, { "europe-southwest1", "Madrid" },
            { "europe-west1", "Belgium" }, { "europe-west2", "London" }, { "europe-west3", "Frankfurt" },
            { "europe-west4", "Netherlands" }, { "europe-west6", "Zurich" }, { "europe-west8", "Milan" },
            { "europe-west9", "Paris" }, { "me-central1", "Doha" }, { "me-west1", "Tel Aviv" },
            { "northamerica-northeast1", "Montreal" }, { "northamerica-northeast2", "Toronto" },
            { "southamerica-east1", "Sao Paulo" }, { "southamerica-west1", "Santiago" },
            { "us-central1", "Iowa" }, { "us-east1", "South Carolina" }, { "us-east4", "Northern Virginia" },
            { "us-east5", "Columbus" }, { "us-south1", "Dallas" }, { "us-west1", "Oregon" },
            { "us-west2", "Los Angeles" }, { "us-west3", "Salt Lake City" }, { "us-west4", "Las Vegas" },
            { "africa-south1", "Johannesburg" }, { "us", "United States (multi-region)" },
            { "eu", "European Union (multi-region)" }, { "asia", "Asia (multi-region)" } };
        // A repeated region id would keep only its last name.
        for (String[] region : regions) {
            locations.put(region[0], region[1]);
        }
        // Read-only, so no caller can change the shared table.
        gcpLocations = Collections.unmodifiableMap(locations);
    }

    private GCPConstants() {
    }

    /**
     * Returns a read-only map in STORAGE_METHODS order.
     */
    private static Map<String, String> storageMappings(String suffix) {
        Map<String, String> mappings = new LinkedHashMap<>();
        for (String method : STORAGE_METHODS) {
            mappings.put(method, method + suffix);
        }
        return Collections.unmodifiableMap(mappings);
    }
}
