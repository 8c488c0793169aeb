package com.me.apm.domaindiscovery.server.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.domaindiscovery.server.dao.DomainDiscoveryDAO;
import com.me.apm.domaindiscovery.server.model.DiscoveredMonitor;
import com.me.apm.domaindiscovery.server.model.DomainMonitorType;
import com.me.apm.domaindiscovery.util.DomainDiscoveryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the parameter Properties for provisioning a discovered subdomain as a monitor,
 * derived from the monitor type's own metadata (DomainMonitorType).
 * Mapping rules:
 *   - URL  => full URL  : url / displayname / pollinterval
 *   - SSL  => hostname  : domain / port / displayname / pollinterval
 *   - WPA  => full URL  : webpageURL / displayname
 *   - BRM  => JSON link array of the URL : BRMUrls / displayname
 *   - WCM  => protected URL + JSON link array of the child node : DomainURL / childNodesForWDM / displayname
 *   - DNS  => hostname + authoritative name server as Target Address : Lookup Address / Target Address / displayname
 *   - ISP  => hostname  : host / port / displayname
 */
public class DomainDiscoveryArgsBuilder {

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private static final String DEFAULT_POLL_INTERVAL = "30";
    private static final String EXISTING_RESID = "EXISTING-RESID";
    private static final String BRM_URLS_COLUMN = "BRMUrls";
    private static final String DNS_LOOKUP_COLUMN = "Lookup Address";
    private static final String IS_PARENT_ARG = "isParent";
    /** The URL field of an entry in a JSON link array. */
    private static final String LINK_HREF = "href";

    /** A discoverable monitor is matched by its URL monitor's URL host:port. */
    private Map<String, Long> urlMonitorIndex;

    /** A discoverable monitor is matched by the host of its BRM monitor's links. */
    private Map<String, Long> brmMonitorIndex;

    /** A discoverable monitor is matched by its DNS monitor's lookup address. */
    private Map<String, Long> dnsMonitorIndex;

    /** Extracts normalized keys from a monitor's args column value. */
    private interface MonitorKeyExtractor {
        void extractKeys(String value, List<String> keys);
    }

    /**
     * Builds the provision properties for one discovered monitor.
     *
     * @param monitor the discovered record (root domain, subdomain, resolved type)
     * @param scheme  the probe's probable scheme (http/https)
     * @param port    the probe's service port
     */
    public Properties build(DiscoveredMonitor monitor, String scheme, int port) {
        // Returns null for an unknown monitor type, and the following calls then throw.
        DomainMonitorType type = monitor.getType();
        Properties args = new Properties();
        args.setProperty("montype", type.getMonitorType());
        args.setProperty("type", type.getType());
        args.setProperty("displayname", getDisplayName(monitor, type));
        // Types whose defaults include pollinterval, such as BRM's 1440, override this 30 below.
        args.setProperty("pollinterval", DEFAULT_POLL_INTERVAL);

        // The port is resolved before the target, so SSL's URL and port argument both use the TLS
        // port.
        int targetPort = type.getTargetPort(scheme, port);
        String target = getTarget(monitor.getDomain(), type, scheme, targetPort);
        type.applyTarget(args, monitor.getDomain(), target, targetPort);

        // Defaults are applied last and win over anything applyTarget set under the same key.
        for (Map.Entry<String, String> arg : type.getArgDefaults().entrySet()) {
            args.put(arg.getKey(), arg.getValue());
        }
        return args;
    }

    /**
     * The monitor target value: the full scheme://host:port URL for URL-target types, or the
     * bare subdomain for domain-target types. The host is formatted for use in a URL
     * authority and the port elided on the default port for the scheme.
     */
    private String getTarget(String domain, DomainMonitorType type, String scheme, int port) {
        if (DomainMonitorType.TargetForm.URL != type.getTargetForm()) {
            return domain;
        }
        // Any scheme other than exactly "http", including null, is treated as https.
        boolean http = "http".equals(scheme);
        String prefix = http ? HTTP_PREFIX : HTTPS_PREFIX;
        int defaultPort = http ? 80 : 443;
        String authorityHost = DomainDiscoveryUtil.toAuthorityHost(domain);
        return port == defaultPort ? prefix + authorityHost : prefix + authorityHost + ":" + port;
    }

    /**
     * The grid/monitor display name: "subdomain - <localized monitor-type name>", with
     * characters other than letters, digits, '.', '-', '_' and space replaced by '_'.
     */
    public String getDisplayName(DiscoveredMonitor monitor, DomainMonitorType type) {
        String name = monitor.getDomain() + " - " + FormatUtil.getString(type.getDisplayNameKey());
        // Example: "a.b.com - URL/Test" becomes "a.b.com - URL_Test".
        return name.replaceAll("[^\\p{L}\\p{N}.\\-_ ]", "_");
    }

    /**
     * Looks up an existing monitor covering this discovered subdomain and returns its
     * resource id, or -1 if none. Read-only - it never provisions (it checks via the
     * provisioning dedup mode and reads EXISTING-RESID back).
     */
    public long findExistingMonitor(DiscoveredMonitor monitor, String scheme, int port) {
        DomainMonitorType type = monitor.getType();
        try {
            if (DomainMonitorType.URL == type) {
                // index URL monitors by host:port and look up the subdomain
                return findResourceIdInIndex(getUrlMonitorIndex(), buildUrlMonitorKey(monitor.getDomain(), port));
            }
            if (DomainMonitorType.BRM == type) {
                // match BRM monitors by the host of each BRMUrls link
                return findResourceIdInIndex(getBrmMonitorIndex(), monitor.getDomain().toLowerCase());
            }
            if (DomainMonitorType.DNS == type) {
                // DNS lookup host = DNS target host; compare against each monitor's
                // "Lookup Address" (normalized host)
                return findResourceIdInIndex(getDnsMonitorIndex(), monitor.getDomain().toLowerCase());
            }
            // Other types fall back to the platform duplicate check on the same args a real add
            // would use.
            Properties args = build(monitor, scheme, port);
            // isParent is set here for the duplicate check only; build itself never sets it.
            args.setProperty(IS_PARENT_ARG, "true");
            if (!NewMonitorUtil.checkIfMonitorAlreadyExists(args, type.getMonitorType())) {
                return -1L;
            }
            String existingResId = args.getProperty(EXISTING_RESID);
            // A match without a resource id is treated as no match.
            if (!StringUtils.isNotBlank(existingResId)) {
                return -1L;
            }
            return Long.parseLong(existingResId.trim());
        } catch (Exception e) {
            AMLog.debug("DomainDiscoveryArgsBuilder :: findExistingMonitor() :: Duplicate check failed :: " + e.getMessage()
                    + " :: " + monitor.getDomain());
            return -1L;
        }
    }

    /**
     * Resolves a discovered subdomain's key in an index built from the customer's monitors
     * (see the indexes below) to its resource id, or -1 if no such monitor exists.
     */
    private static long findResourceIdInIndex(Map<String, Long> index, String key) {
        Long resourceId = index.get(key);
        // Null becomes -1, the same sentinel used when no existing monitor is found.
        return resourceId != null ? resourceId : -1L;
    }

    /**
     * Lowercased host:port key - the single dedup rule for both URL monitor indexing and
     * discovered subdomain lookup.
     */
    private static String buildUrlMonitorKey(String host, int port) {
        // Host matching ignores case while the port must match exactly.
        return host.toLowerCase() + ":" + port;
    }

    /**
     * The customer's URL monitors indexed by host:port of each entry's {@code url}.
     */
    private Map<String, Long> getUrlMonitorIndex() {
        // Built once per builder instance and cached, so monitors added later are not seen by this
        // instance.
        if (urlMonitorIndex == null) {
            urlMonitorIndex = buildMonitorIndex(DomainDiscoveryDAO.getUrlMonitorUrls(),
                    new MonitorKeyExtractor() {
                        @Override
                        public void extractKeys(String url, List<String> keys) {
                            String host = DomainDiscoveryUtil.extractHost(url);
                            if (host != null) {
                                // The stored URL's port must resolve like the discovered port for
                                // keys to match.
                                keys.add(buildUrlMonitorKey(host, DomainDiscoveryUtil.extractPort(url)));
                            }
                        }
                    });
        }
        return urlMonitorIndex;
    }

    /**
     * The customer's BRM monitors indexed by host of each BRMUrls link.
     */
    private Map<String, Long> getBrmMonitorIndex() {
        if (brmMonitorIndex == null) {
            brmMonitorIndex = buildConfMonitorIndex(DomainMonitorType.BRM, BRM_URLS_COLUMN, false,
                    new MonitorKeyExtractor() {
                        @Override
                        public void extractKeys(String brmUrls, List<String> keys) {
                            for (String href : extractLinkHrefs(brmUrls)) {
                                String host = DomainDiscoveryUtil.extractHost(href);
                                if (host != null) {
                                    // BRM keys are host-only, so any port or path under that host
                                    // matches.
                                    keys.add(host);
                                }
                            }
                        }
                    });
        }
        return brmMonitorIndex;
    }

    /**
     * The customer's DNS parent monitors indexed by "Lookup Address".
     */
    private Map<String, Long> getDnsMonitorIndex() {
        if (dnsMonitorIndex == null) {
            dnsMonitorIndex = buildConfMonitorIndex(DomainMonitorType.DNS, DNS_LOOKUP_COLUMN, true,
                    new MonitorKeyExtractor() {
                        @Override
                        public void extractKeys(String lookupAddress, List<String> keys) {
                            // Lookup addresses are stored as plain hosts, so only trimming and
                            // lowercasing are applied.
                            keys.add(lookupAddress.trim().toLowerCase());
                        }
                    });
        }
        return dnsMonitorIndex;
    }

    /**
     * Builds a monitor index from a conf table's {@code column}: the shared base-id guard and
     * load, then {@link #buildMonitorIndex}.
     */
    private Map<String, Long> buildConfMonitorIndex(DomainMonitorType type, String column,
                                                    boolean parentsOnly, MonitorKeyExtractor keyExtractor) {
        int baseId = NewMonitorUtil.getBaseId(type.getMonitorType());
        // Caches an empty index, so no monitor of this type is ever found as existing.
        if (baseId <= 0) { // type has no conf base id: skip the check
            AMLog.debug("DomainDiscoveryArgsBuilder :: buildConfMonitorIndex() :: No conf base id, check skipped :: "
                    + type.getMonitorType());
            return Collections.emptyMap();
        }
        // DNS compares only against parent monitors; BRM uses all rows.
        Map<Long, String> rows = parentsOnly
                ? DomainDiscoveryDAO.getParentArgsColumn(baseId, column)
                : DomainDiscoveryDAO.getArgsColumn(baseId, column);
        return buildMonitorIndex(rows, keyExtractor);
    }

    /**
     * Builds a key -> resource id index from raw resource-id -> value rows: each non-blank
     * value yields normalized keys per {@code keyExtractor}; first resource id wins per key.
     */
    private static Map<String, Long> buildMonitorIndex(Map<Long, String> rows, MonitorKeyExtractor keyExtractor) {
        Map<String, Long> index = new HashMap<>();
        for (Map.Entry<Long, String> row : rows.entrySet()) {
            if (StringUtils.isBlank(row.getValue())) {
                continue;
            }
            List<String> keys = new ArrayList<>();
            keyExtractor.extractKeys(row.getValue(), keys);
            for (String key : keys) {
                // The first row wins, so which resource id is returned depends on the DAO map's
                // iteration order.
                if (!index.containsKey(key)) {
                    index.put(key, row.getKey());
                }
            }
        }
        return index;
    }

    /**
     * The href of each entry of a JSON-serialized link list (the shape of a BRM
     * {@code BRMUrls} column); empty when not a link list.
     */
    private static List<String> extractLinkHrefs(String brmUrlsJson) {
        List<String> hrefs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(brmUrlsJson);
            for (int i = 0; i < array.length(); i++) {
                // Non-object entries and entries without an href are skipped.
                JSONObject link = array.optJSONObject(i);
                String href = link != null ? link.optString(LINK_HREF) : null;
                if (StringUtils.isNotBlank(href)) {
                    hrefs.add(href);
                }
            }
        } catch (Exception e) {
            AMLog.debug("DomainDiscoveryArgsBuilder :: extractLinkHrefs() :: Not a link list, skipped :: " + e.getMessage());
        }
        return hrefs;
    }

}
