package com.me.apm.domaindiscovery.server.model;

import com.me.apm.domaindiscovery.util.DomainDiscoveryUtil;
import com.me.apm.domaindiscovery.util.DomainRelation;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Domain-discovery capability metadata for the monitor types auto-discovery can create:
 * monitor type identifier, display name key, image, target argument, applicable domain
 * relations and default arguments.
 */
public enum DomainMonitorType {

    /**
     * Arguments after the relation set are alternating default key/value pairs.
     */
    URL("url", "UrlMonitor", "am.webclient.urlmonitor.type.text",
            "icon_monitors_urlmonitor.svg", TargetForm.URL, "url", EnumSet.allOf(DomainRelation.class)),
    WPA("wpa", "WebpageAnalyzer", "Webpage Analyzer",
            "icon_monitors_wpa.svg", TargetForm.URL, "webpageURL", EnumSet.of(DomainRelation.ROOT),
            "pageLoadTimeout", "30", "timeToWaitForAjax", "5", "Method", "GET", "ContentCheck", "false", "enableSSLMonitoring", "false"),
    SSL("ssl", "SSLCertificateMonitor", "am.webclient.sslcert.sslcert",
            "icon_monitors_sslcertificate.svg", TargetForm.DOMAIN, "domain", EnumSet.allOf(DomainRelation.class),
            "protocol", "Auto", "isProxyNeeded", "false", "ignoreHostNameError", "true", "monitorLeafCertOnly", "true",
            "trustCheck", "True", "blacklistCheck", "True", "ignoreSelfSignedCertificate", "False", "Timeout", "30") {
        // Overrides the port so the SSL target is the TLS port derived from the scheme and
        // discovered port.
        @Override
        public int getTargetPort(String scheme, int port) {
            // SSL probes the TLS port, never the web port.
            return DomainDiscoveryUtil.tlsPort(scheme, port);
        }
    },
    BRM("brm", "BrandReputation", "Brand Reputation", "icon_monitors_BrandReputation.svg",
            TargetForm.URL, "BRMUrls", EnumSet.allOf(DomainRelation.class), "pollinterval", "1440") {
        // Replaces the default target handling: no plain URL and no port argument is written.
        @Override
        public void applyTarget(Properties args, String domain, String target, int port) {
            // BRMUrls holds a JSON link list; here a single link to the target.
            args.put(getTargetArg(), toLinkArray(domain, target, false));
        }
    },
    WCM("wcm", "WebsiteDefacementMonitor", "Website Content Monitor", "icon_monitors_WDM.svg",
            TargetForm.URL, "DomainURL", EnumSet.of(DomainRelation.ROOT),
            "AutoOverwrite", "false", "UserName", "", "Password", "") {
        @Override
        public void applyTarget(Properties args, String domain, String target, int port) {
            // Keeps the plain URL in DomainURL as well as the link array below.
            args.put(getTargetArg(), target);
            // childNodesForWDM is a [{selectedChild,displayname,href,...}] JSON array marking
            // the target as the selected child node.
            args.put("childNodesForWDM", toLinkArray(domain, target, true));
        }
    },
    DNS("dns", "DNSMonitor", "am.webclient.reports.dns.text",
            "icon_monitors_dnsmonitor.svg", TargetForm.DOMAIN, "Lookup Address", EnumSet.allOf(DomainRelation.class),
            "Record Type", "NS", "Search Field", "-None-", "Search Value", "", "Timeout", "30") {
        @Override
        public void applyTarget(Properties args, String domain, String target, int port) {
            // DNS looks up the bare domain and ignores the computed target and the port.
            args.put(getTargetArg(), domain);
            // DNS "Target Address" is an authoritative name server of the domain's zone.
            List<String> nameServers = DomainDiscoveryUtil.lookupZoneNameServers(domain, 1);
            // Failing here aborts argument building rather than creating a DNS monitor with no
            // server to query.
            if (nameServers.isEmpty()) {
                throw new IllegalStateException("No authoritative name server found for " + domain);
            }
            args.put("Target Address", nameServers.get(0));
        }
    },
    ISP("isp", "ISPLatency", "ISP Latency Monitor", "icon_monitors_isplatency.svg",
            TargetForm.DOMAIN, "host", EnumSet.of(DomainRelation.ROOT),
            "ispProtocol", "TCP");

    public enum TargetForm {
        DOMAIN, URL
    }

    private static final String IMAGE_DIR = "/images/monitors/";
    private static final String PORT_ARG = "port";

    private final String type;
    private final String monitorType;
    private final String displayNameKey;
    private final String image;
    private final TargetForm targetForm;
    private final String targetArg;
    private final Set<DomainRelation> relations;
    private final Map<String, String> argDefaults;

    DomainMonitorType(String type, String monitorType, String displayNameKey, String image,
                      TargetForm targetForm, String targetArg, Set<DomainRelation> relations,
                      String... argDefaults) {
        this.type = type;
        this.monitorType = monitorType;
        this.displayNameKey = displayNameKey;
        this.image = image;
        this.targetForm = targetForm;
        this.targetArg = targetArg;
        this.relations = relations;
        // Copies the varargs into an unmodifiable map, so callers cannot change per-type defaults.
        this.argDefaults = toMap(argDefaults);
    }

    /**
     * Build an insertion-ordered, immutable defaults map from an alternating key/value list.
     */
    private static Map<String, String> toMap(String... pairs) {
        if (pairs == null || pairs.length == 0) {
            return Collections.emptyMap();
        }
        Map<String, String> values = new LinkedHashMap<>();
        // An odd trailing key without a value is dropped silently.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return Collections.unmodifiableMap(values);
    }

    public String getType() {
        return type;
    }

    public String getMonitorType() {
        return monitorType;
    }

    public String getDisplayNameKey() {
        return displayNameKey;
    }

    public String getImagePath() {
        return IMAGE_DIR + image;
    }

    public TargetForm getTargetForm() {
        return targetForm;
    }

    public String getTargetArg() {
        return targetArg;
    }

    /**
     * The port this monitor probes, given the discovery context. Defaults to the original
     * discovered port; only a monitor that binds to a different service kind overrides it.
     */
    public int getTargetPort(String scheme, int port) {
        // Most types probe the same port discovery found.
        return port;
    }

    /**
     * Populate the monitor's target argument(s). By default the target goes into the target
     * argument, and domain-target types also get the port argument; JSON-link and
     * derived-target monitors override.
     */
    public void applyTarget(Properties args, String domain, String target, int port) {
        // Domain-target types also get the port; URL-target types carry the port inside the URL.
        args.put(targetArg, target);
        if (TargetForm.DOMAIN == targetForm) {
            args.put(PORT_ARG, String.valueOf(port));
        }
    }

    /**
     * The target as a one-element JSON link array; childNode marks the link as a selected
     * child node.
     */
    protected static String toLinkArray(String domain, String target, boolean childNode) {
        JSONArray links = new JSONArray();
        JSONObject link = new JSONObject();
        link.put("displayname", domain);
        link.put("href", target);
        if (childNode) {
            link.put("selectedChild", true);
            // Threshold values sent as strings within the child-node link.
            link.put("scriptPercent", "90");
            link.put("textPercent", "90");
        }
        links.put(link);
        return links.toString();
    }

    /**
     * Argument values the monitor needs but the discovered subdomain+port cannot supply
     * (booleans, timeouts, enums).
     */
    public Map<String, String> getArgDefaults() {
        return argDefaults;
    }

    /**
     * Monitor types supported at the given relation.
     */
    public static Set<DomainMonitorType> forRelation(DomainRelation relation) {
        // EnumSet keeps declaration order and lets callers mutate their own copy.
        Set<DomainMonitorType> applicable = EnumSet.noneOf(DomainMonitorType.class);
        for (DomainMonitorType type : values()) {
            if (type.relations.contains(relation)) {
                applicable.add(type);
            }
        }
        return applicable;
    }

    /**
     * Resolve a monitor type from its monitorType identifier, or null.
     */
    public static DomainMonitorType forMonitorType(String monitorType) {
        for (DomainMonitorType type : values()) {
            // Matching ignores case; a null argument matches nothing and yields null.
            if (type.getMonitorType().equalsIgnoreCase(monitorType)) {
                return type;
            }
        }
        return null;
    }

}
