/*
 * Static helpers for domain discovery. They parse a monitor target, given as a URL or as
 * host[:port], into a scheme, a host, a port and an anchor (registrable) domain. They also read
 * clamped settings from the global configuration, look up NS records through dnsjava, run the
 * bundled nmap against checked targets, and resolve host addresses in parallel on a shared daemon
 * pool. Parsing starts in extractHostAndPort, which extractHost and extractPort build on.
 * anchorForHost works on the output of extractHost, and lookupZoneNameServers climbs labels toward
 * that anchor. Most failures are logged at debug level and turned into null, an empty result or a
 * default rather than thrown.
 */
package com.me.apm.domaindiscovery.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.iam.security.IPUtil;
import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;

import java.io.File;
import java.net.IDN;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.NSRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

public final class DomainDiscoveryUtil {

    public static final String ENABLED_KEY = "am.domaindiscovery.enabled";
    private static final String TIMEOUT_KEY = "am.domaindiscovery.timeout";
    public static final String MAX_DOMAINS_KEY = "am.domaindiscovery.max.domains";
    private static final String SCAN_POOL_SIZE_KEY = "am.domaindiscovery.scan.pool.size";

    /**
     * Default, floor and ceiling that boundedConfig applies to the timeout setting.
     */
    private static final int DEFAULT_TIMEOUT = 60;
    private static final int MIN_TIMEOUT = 10;
    private static final int LIMIT_TIMEOUT = 600;

    /**
     * Default and clamp range for the maximum-domains setting.
     */
    private static final int DEFAULT_MAX_DOMAINS = 25;
    private static final int MIN_MAX_DOMAINS = 1;
    private static final int LIMIT_MAX_DOMAINS = 100;

    /**
     * Default and clamp range for the scan pool size setting.
     */
    private static final int DEFAULT_SCAN_POOL_SIZE = 16;
    private static final int MIN_SCAN_POOL_SIZE = 1;
    private static final int LIMIT_SCAN_POOL_SIZE = 64;
    /**
     * 253 characters is the longest textual DNS name.
     */
    public static final int MAX_HOST_LENGTH = 253;

    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    private static final int MAX_PORT = 65535;
    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";

    /**
     * Matched case-insensitively inside os.name to decide whether the nmap executable carries the
     * .exe suffix.
     */
    private static final String WINDOWS = "windows";
    // nmap is bundled under the working directory
    private static final String NMAP_PATH = System.getProperty("user.dir") + File.separator + "Nmap" + File.separator
            + "nmap" + (isWindows() ? ".exe" : "");

    /**
     * The first character must be a letter, a digit or '[', so a target can never begin with '-'
     * and be read by nmap as an option. The rest allows only letters, digits, dots, hyphens,
     * colons and brackets, which covers hostnames, IPv4 and IPv6 literals.
     */
    private static final Pattern SAFE_TARGET = Pattern.compile("[A-Za-z0-9\\[][A-Za-z0-9.\\-:\\[\\]]*");
    /**
     * Applied to names after punycode conversion, so only ASCII letters, digits, dot, underscore
     * and hyphen pass.
     */
    private static final Pattern HOSTNAME_CHARS = Pattern.compile("^[A-Za-z0-9._-]+$");
    /**
     * The authority part of a URL ends at the first path, query or fragment delimiter.
     */
    private static final char[] AUTHORITY_END = { '/', '?', '#' };

    /**
     * Passed to SimpleResolver.setTimeout, which takes seconds.
     */
    private static final int DNS_LOOKUP_TIMEOUT_SECONDS = 30;

    /**
     * One pool of 8 worker threads is shared by every resolveAddresses call, so concurrent callers
     * queue behind each other.
     */
    private static final int RESOLVER_THREADS = 8;
    private static final long POOL_IDLE_SECONDS = 60L;
    private static final ExecutorService RESOLVER_POOL =
            newBoundedPool(RESOLVER_THREADS, "DomainDiscoveryResolver");

    private DomainDiscoveryUtil() {
    }

    /**
     * The port depends on the target text alone, by way of extractPort.
     */
    public static int resolvePort(long monitorId, String target) {
        return extractPort(target);
    }

    /**
     * The scheme comes from the target's prefix alone, by way of extractScheme.
     */
    public static String resolveScheme(long monitorId, String target) {
        return extractScheme(target);
    }

    private static String extractScheme(String target) {
        if (StringUtils.isBlank(target)) {
            return null;
        }
        String lower = target.trim().toLowerCase();
        if (lower.startsWith("http://")) {
            return HTTP_SCHEME;
        }
        if (lower.startsWith("https://")) {
            return HTTPS_SCHEME;
        }
        return null;
    }

    public static String getAnchor(String target) {
        return anchorForHost(extractHost(target));
    }

    public static String anchorForHost(String host) {
        if (host == null) {
            return null;
        }
        if (isIp(host)) {
            return host;
        }
        try {
            InternetDomainName domainName = InternetDomainName.from(host);
            if (!domainName.isUnderPublicSuffix()) {
                return host;
            }
            return domainName.topPrivateDomain().toString();
        } catch (IllegalArgumentException e) {
            AMLog.debug("DomainDiscoveryUtil :: anchorForHost() :: Not a parseable domain, using the host verbatim :: " + host + " :: " + e.getMessage());
            return host;
        }
    }

    /**
     * Guava accepts bare IPv4 and IPv6 literals only, so a bracketed "[::1]" is not an IP here.
     */
    public static boolean isIp(String host) {
        return host != null && InetAddresses.isInetAddress(host);
    }

    /**
     * An IP counts as public unless IPUtil marks it private. A name counts as public when it sits
     * under a public suffix. Anything that throws is treated as internal.
     */
    public static boolean isPublicHost(String host) {
        if (host == null) {
            return false;
        }
        try {
            if (isIp(host)) {
                return !IPUtil.isPrivateIP(host);
            }
            return InternetDomainName.from(host).isUnderPublicSuffix();
        } catch (Exception e) {
            AMLog.debug("DomainDiscoveryUtil :: isPublicHost() :: Host could not be classified, treated as internal :: " + host + " :: " + e.getMessage());
            return false;
        }
    }

    /**
     * A host containing a colon is taken as an IPv6 literal and bracketed for use in a URL
     * authority, so "::1" becomes "[::1]".
     */
    public static String toAuthorityHost(String host) {
        return host != null && host.indexOf(':') != -1 ? "[" + host + "]" : host;
    }

    private static String extractHostAndPort(String target) {
        if (StringUtils.isBlank(target)) {
            return null;
        }
        String hostAndPort = target.trim();
        int scheme = hostAndPort.indexOf("://");
        if (scheme != -1) {
            hostAndPort = hostAndPort.substring(scheme + 3);
        }

        int authorityEnd = hostAndPort.length();
        for (char delimiter : AUTHORITY_END) {
            int delimiterIndex = hostAndPort.indexOf(delimiter);
            if (delimiterIndex != -1 && delimiterIndex < authorityEnd) {
                authorityEnd = delimiterIndex;
            }
        }
        hostAndPort = hostAndPort.substring(0, authorityEnd);

        int at = hostAndPort.lastIndexOf('@');
        if (at != -1) {
            hostAndPort = hostAndPort.substring(at + 1);
        }
        return hostAndPort.isEmpty() ? null : hostAndPort;
    }

    public static String extractHost(String target) {
        if (StringUtils.isBlank(target)) {
            return null;
        }
        String host = extractHostAndPort(target);
        if (host == null) {
            return null;
        }
        // For a bracketed IPv6 form such as "[::1]:8080", the text between the brackets is taken.
        // close > 1 requires at least one character inside; otherwise parsing falls through to the
        // colon rules.
        if (host.startsWith("[")) {
            int close = host.indexOf(']');
            if (close > 1) {
                host = host.substring(1, close).toLowerCase();
                return checkHostname(host);
            }
        }

        // Exactly one colon means host:port, so the port is dropped. Several colons, as in a bare
        // IPv6 literal, are left intact.
        int firstColon = host.indexOf(':');
        if (firstColon != -1 && host.indexOf(':', firstColon + 1) == -1) {
            host = host.substring(0, firstColon);
        }

        // Lowercases and drops a trailing root dot, so "Example.COM." gives "example.com".
        host = canonicalName(host);
        if (host.isEmpty()) {
            return null;
        }
        if (isIp(host)) {
            return host;
        }
        // Internationalised names become ASCII before the character check: "bücher.example" gives
        // "xn--bcher-kva.example".
        return checkHostname(toPunycode(host));
    }

    /**
     * IP literals skip the character check. Names over 253 characters, or with characters outside
     * HOSTNAME_CHARS, give null. The second log records only the length, not the host.
     */
    private static String checkHostname(String host) {
        if (host == null) {
            return null;
        }
        if (host.length() > MAX_HOST_LENGTH) {
            AMLog.debug("DomainDiscoveryUtil :: checkHostname() :: Host longer than 253 characters, not a valid domain :: " + host.length());
            return null;
        }
        if (!isIp(host) && !HOSTNAME_CHARS.matcher(host).matches()) {
            AMLog.debug("DomainDiscoveryUtil :: checkHostname() :: Host carries characters a DNS name cannot, not a valid domain :: length :: " + host.length());
            return null;
        }
        return host;
    }

    /**
     * IDN.toASCII throws on labels it cannot convert. The host is then kept as is and left for
     * checkHostname to accept or reject.
     */
    private static String toPunycode(String host) {
        try {
            return IDN.toASCII(host);
        } catch (Exception e) {
            AMLog.debug("DomainDiscoveryUtil :: toPunycode() :: Not a convertible name, kept as it is :: " + host + " :: " + e.getMessage());
            return host;
        }
    }

    /**
     * Keeps the given port unless the scheme is http or the port is 80, in which case 443 is used.
     * For example, ("https", 8443) gives 8443, ("http", 8080) gives 443 and (null, 80) gives 443.
     */
    public static int tlsPort(String scheme, int port) {
        return (!HTTP_SCHEME.equals(scheme) && port != HTTP_PORT) ? port : HTTPS_PORT;
    }

    public static int extractPort(String target) {
        String hostAndPort = extractHostAndPort(target);
        String portText = null;
        if (hostAndPort != null) {
            // With brackets, the port is whatever follows "]:"; without them, it is the text after
            // a single colon.
            if (hostAndPort.startsWith("[")) {
                int close = hostAndPort.indexOf("]:");
                portText = (close != -1) ? hostAndPort.substring(close + 2) : null;
            } else {
                int firstColon = hostAndPort.indexOf(':');
                if (firstColon != -1 && hostAndPort.indexOf(':', firstColon + 1) == -1) {
                    portText = hostAndPort.substring(firstColon + 1);
                }
            }
        }

        if (portText != null && portText.length() >= 1 && portText.length() <= 5 && StringUtils.isNumeric(portText)) {
            int port = Integer.parseInt(portText);
            if (port >= 1 && port <= MAX_PORT) {
                return port;
            }
        }
        return HTTP_SCHEME.equals(extractScheme(target)) ? HTTP_PORT : HTTPS_PORT;
    }

    /**
     * A missing or blank setting enables the feature, as does a failed read. Otherwise only text
     * parsing as true, ignoring case, enables it, so "yes" disables it.
     */
    public static boolean isFeatureEnabled() {
        try {
            String value = DBUtil.getGlobalConfigValue(ENABLED_KEY);
            return StringUtils.isBlank(value) || Boolean.parseBoolean(value.trim());
        } catch (Exception e) {
            AMLog.debug("DomainDiscoveryUtil :: isFeatureEnabled() :: Defaulting the feature on :: " + e.getMessage());
            return true;
        }
    }

    public static int getTimeout() {
        return boundedConfig(TIMEOUT_KEY, DEFAULT_TIMEOUT, MIN_TIMEOUT, LIMIT_TIMEOUT);
    }

    public static int getMaxDomains() {
        return boundedConfig(MAX_DOMAINS_KEY, DEFAULT_MAX_DOMAINS, MIN_MAX_DOMAINS, LIMIT_MAX_DOMAINS);
    }

    public static int getScanPoolSize() {
        return boundedConfig(SCAN_POOL_SIZE_KEY, DEFAULT_SCAN_POOL_SIZE, MIN_SCAN_POOL_SIZE, LIMIT_SCAN_POOL_SIZE);
    }

    /**
     * A blank value gives the default. A number is clamped into [min, limit]; a non-number throws
     * NumberFormatException and falls back to the default. For max domains, "500" gives 100, "0"
     * gives 1 and "abc" gives 25.
     */
    private static int boundedConfig(String key, int defaultValue, int min, int limit) {
        try {
            String configured = DBUtil.getGlobalConfigValue(key);
            if (!StringUtils.isNotBlank(configured)) {
                return defaultValue;
            }
            return Math.max(min, Math.min(limit, Integer.parseInt(configured.trim())));
        } catch (Exception e) {
            AMLog.debug("DomainDiscoveryUtil :: boundedConfig() :: Falling back to the default :: " + key + " :: " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * Drops one leading label at a time until a lookup returns name servers, the zone equals the
     * anchor, or no dot remains. For "a.b.example.com" with anchor "example.com", it queries
     * a.b.example.com, then b.example.com, then example.com. The last lookup's list is returned,
     * which may be empty. Blank input or an IP gives an empty list at once.
     */
    public static List<String> lookupZoneNameServers(String domain, int limit) {
        List<String> nameServers = new ArrayList<String>();
        if (StringUtils.isBlank(domain) || isIp(domain)) {
            return nameServers;
        }
        String anchor = anchorForHost(domain);
        String zone = domain;
        while (true) {
            nameServers = lookupNameServers(zone, limit);
            int dot = zone.indexOf('.');
            if (!nameServers.isEmpty() || zone.equals(anchor) || dot == -1) {
                break;
            }
            zone = zone.substring(dot + 1);
        }
        return nameServers;
    }

    /**
     * A new SimpleResolver is built per call from the system resolver configuration. Only a
     * SUCCESSFUL lookup contributes names; any other result or exception gives an empty list, and
     * at most limit names are returned.
     */
    public static List<String> lookupNameServers(String domain, int limit) {
        List<String> nameServers = new ArrayList<String>();
        if (StringUtils.isBlank(domain) || limit <= 0) {
            return nameServers;
        }
        try {
            SimpleResolver resolver = new SimpleResolver();
            resolver.setTimeout(DNS_LOOKUP_TIMEOUT_SECONDS);
            Lookup lookup = new Lookup(domain, Type.NS);
            lookup.setResolver(resolver);
            lookup.run();
            if (lookup.getResult() == Lookup.SUCCESSFUL) {
                collectNameServers(lookup.getAnswers(), limit, nameServers);
            }
        } catch (Exception e) {
            AMLog.debug("DomainDiscoveryUtil :: lookupNameServers() :: Name server lookup failed :: " + e.getMessage() + " :: " + domain);
        }
        return nameServers;
    }

    /**
     * Answer records other than NS are skipped. Collection stops once the list holds limit
     * entries, and targets are stored without their trailing dot.
     */
    private static void collectNameServers(Record[] answers, int limit, List<String> nameServers) {
        if (answers == null) {
            return;
        }
        for (Record answer : answers) {
            if (nameServers.size() >= limit) {
                return;
            }
            if (answer instanceof NSRecord) {
                nameServers.add(canonicalName(((NSRecord) answer).getTarget().toString()));
            }
        }
    }

    private static String canonicalName(String name) {
        String host = name.trim().toLowerCase();
        return host.endsWith(".") ? host.substring(0, host.length() - 1) : host;
    }

    /**
     * Null or empty flags or targets give "". A single target failing SAFE_TARGET cancels the
     * whole scan. The command is the flags followed by the targets. A failed run, missing output
     * or exception also gives "", so callers cannot tell a failure from a scan that printed
     * nothing.
     */
    public static String runNmap(List<String> flags, List<String> targets, int timeoutSeconds) {
        if (flags == null || flags.isEmpty() || targets == null || targets.isEmpty()) {
            return "";
        }
        for (String target : targets) {
            if (target == null || !SAFE_TARGET.matcher(target).matches()) {
                AMLog.debug("DomainDiscoveryUtil :: runNmap() :: Unsafe target rejected, scan skipped :: " + target);
                return "";
            }
        }
        try {
            List<String> command = new ArrayList<String>(flags);
            command.addAll(targets);

            ProcessBuilderUtil process = new ProcessBuilderUtil(NMAP_PATH, command, null, timeoutSeconds);
            if (!process.runProcess() || process.getOutputBuff() == null) {
                return "";
            }
            return process.getOutputBuff().toString();
        } catch (Exception e) {
            AMLog.debug("DomainDiscoveryUtil :: runNmap() :: nmap run failed :: " + e.getMessage() + " :: " + targets.get(0));
            return "";
        }
    }

    /**
     * Each host becomes one task on the shared pool. The timeout covers the whole batch, including
     * time spent queued behind other callers.
     */
    public static Map<String, String> resolveAddresses(Collection<String> hosts, int timeoutSeconds) {
        Map<String, String> addresses = new HashMap<String, String>();
        if (hosts == null || hosts.isEmpty()) {
            return addresses;
        }
        // Hosts are copied into a list because invokeAll returns futures in task order; index i of
        // the futures maps back to ordered.get(i).
        final List<String> ordered = new ArrayList<String>(hosts);
        List<Callable<String>> tasks = new ArrayList<Callable<String>>();
        for (final String host : ordered) {
            tasks.add(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return InetAddress.getByName(host).getHostAddress();
                }
            });
        }
        try {
            List<Future<String>> futures = RESOLVER_POOL.invokeAll(tasks, timeoutSeconds, TimeUnit.SECONDS);
            for (int i = 0; i < futures.size(); i++) {
                Future<String> future = futures.get(i);
                // invokeAll cancels tasks still unfinished at the deadline, and those hosts are
                // left out of the map.
                if (future.isCancelled()) {
                    continue;
                }
                try {
                    // The value is the first address getByName returns, as text. If the same host
                    // appears twice, the map keeps one entry.
                    addresses.put(ordered.get(i), future.get());
                } catch (Exception ignore) {
                    // hosts that fail to resolve are left out
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns whatever was collected so far, which is
            // normally an empty map.
            Thread.currentThread().interrupt();
            AMLog.debug("DomainDiscoveryUtil :: resolveAddresses() :: Resolution interrupted :: " + ordered.size());
        } catch (Exception e) {
            AMLog.debug("DomainDiscoveryUtil :: resolveAddresses() :: Resolution unavailable :: " + e.getMessage());
        }
        return addresses;
    }

    /**
     * Fixed-size pool whose threads are named name-1, name-2 and so on, and are daemons so they do
     * not keep the JVM alive. allowCoreThreadTimeOut lets every thread exit after 60 s idle. The
     * unbounded queue means submissions wait rather than being rejected.
     */
    public static ExecutorService newBoundedPool(int threads, final String name) {
        final AtomicInteger counter = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, name + "-" + counter.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
        ThreadPoolExecutor pool = new ThreadPoolExecutor(
                threads, threads, POOL_IDLE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    private static boolean isWindows() {
        String os = System.getProperty("os.name");
        return os != null && os.trim().toLowerCase().contains(WINDOWS);
    }
}
