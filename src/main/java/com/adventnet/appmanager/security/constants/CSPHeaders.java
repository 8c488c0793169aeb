/*
 * Builds and sends the Content-Security-Policy response header from a shared static map of
 * directive names to CSPDirectives values, seeded at class load with fixed source lists. A policy
 * build first layers dynamic values onto that shared map (the DYNAMIC_VALUE_SALESIQ domains, RUM
 * domains, demo-setup sources and per-directive global-config overrides) unless the
 * "am.security.new.csp.disable" flag is set. It then updates frame-ancestors and joins the
 * enforced directives into one string. The result is cached on first use by setCSPHeader and
 * rebuilt by refreshCommonCSPPolicy, which validateAndPermitBlockedURI calls after it persists a
 * RUM domain reported in a violation.
 */
package com.adventnet.appmanager.security.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DemoUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.calvodex.appmanager.util.RUMUtil;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class CSPHeaders {

    public static final String CSP_HEADER_NAME = "Content-Security-Policy";
    public static final String CSP_REPORT_ENDPOINT = "csp-endpoint";
    public static final String DEFAULT_SRC = "default-src";
    public static final String OBJECT_SRC = "object-src";
    public static final String WORKER_SRC = "worker-src";
    public static final String BASE_URI = "base-uri";
    public static final String MANIFEST_SRC = "manifest-src";
    public static final String CONNECT_SRC = "connect-src";
    public static final String SCRIPT_SRC = "script-src";
    public static final String IMG_SRC = "img-src";
    public static final String FONT_SRC = "font-src";
    public static final String STYLE_SRC = "style-src";
    public static final String MEDIA_SRC = "media-src";
    public static final String FRAME_SRC = "frame-src";

    public static final String UPGRADE_INSECURE_REQUESTS = "upgrade-insecure-requests";
    public static final String FRAME_ANCESTORS = "frame-ancestors";
    public static final String REPORT_URI = "report-uri";
    /**
     * Cached policy string shared by all requests. It is null until getCommonCSPPolicy first
     * builds it, and refreshCommonCSPPolicy replaces it.
     */
    private static String completeCSPPolicy;


    /**
     * Each domain list ends in a space so that lists can be concatenated directly in
     * initBaseValues and stay space-separated. For example, connect-src gets ZOHO_PUBLIC_DOMAINS +
     * ZOHO_CDN_DOMAINS + ZOHO_MAP_DOMAINS with one space between every entry.
     */
    private static final String ME_DOMAINS = "https://www.appvendor.example ";
    private static final String SALESIQ_DOMAINS = "https://salesiq.zohopublic.com https://salesiq.zohopublic.com.cn https://salesiq.zoho.com https://salesiq.zoho.com.cn https://us4-files.zohopublic.com https://us3-files.zohopublic.com https://in1-files.zohopublic.in https://in2-files.zohopublic.in https://salesiq.zohopublic.in https://salesiq.zoho.in https://files.zohopublic.com.cn https://static.zohocdn.com.cn https://css.zohocdn.com.cn https://js.zohocdn.com.cn https://js.zohostatic.com.cn https://css.zohostatic.com.cn https://salesiq-in.nimbuspop.com ";
    private static final String ZOHO_PUBLIC_DOMAINS = "http://vts.zohopublic.com wss://vts.zohopublic.com ws://vts.zohopublic.com ws://vts.zohopublic.com.cn ws://vts.zohopublic.in wss://vts.zohopublic.in wss://wms.zohopublic.in https://vts.zohopublic.in ";
    private static final String ZOHO_CDN_DOMAINS = "https://static.zohocdn.com https://css.zohocdn.com https://js.zohocdn.com https://js.zohostatic.com https://css.zohostatic.com https://js.zoho.com https://css.zoho.com https://css.zohostatic.in https://js.zohostatic.in ";
    private static final String ZOHO_MAP_DOMAINS = "https://maps.zoho.com ";
    private static final String OPENLAYERS_DOMAINS = "http://openlayers.org https://www.openlayers.org ";
    private static final String OPENSTREET_DOMAINS = "https://a.tile.openstreetmap.org https://b.tile.openstreetmap.org https://c.tile.openstreetmap.org http://a.tile.openstreetmap.org http://b.tile.openstreetmap.org http://c.tile.openstreetmap.org ";


    /**
     * Labels passed as the first argument to CSPDirectives.addConditionalValue, one per source of
     * dynamic values added during a build.
     */
    public static final String DYNAMIC_VALUE_SALESIQ = "SalesIQ";
    public static final String DYNAMIC_VALUE_EMBED_WIDGET = "EmbedWidget";
    public static final String DYNAMIC_VALUE_RUM = "RUM";
    public static final String DYNAMIC_VALUE_GLOBAL_CONFIG = "GlobalConfig";
    public static final String DYNAMIC_VALUE_LOGOUT = "LogoutPage";
    public static final String DYNAMIC_VALUE_DEMO_SETUP = "DemoSetup";
    public static final String DYNAMIC_VALUE_SECURITY_SETTINGS = "SecuritySettings";

    /**
     * Mutated by every policy build. Because it is a HashMap, directives appear in the header in
     * hash order, not in the order initBaseValues puts them.
     */
    private static Map<String, CSPDirectives> cspDirectives = new HashMap<>();
    /**
     * Directives that loadGlobalConfigValues looks up under "am.csp.header." plus the directive
     * name.
     */
    private static List<String> userConfigurableDirectives = new ArrayList<>();


    static {
        // Runs once at class load, so the map is seeded before any public method can read it.
        initBaseValues(cspDirectives);

        userConfigurableDirectives.add(DEFAULT_SRC);
        userConfigurableDirectives.add(SCRIPT_SRC);
        userConfigurableDirectives.add(IMG_SRC);
        userConfigurableDirectives.add(FONT_SRC);
        userConfigurableDirectives.add(STYLE_SRC);
        userConfigurableDirectives.add(CONNECT_SRC);
        userConfigurableDirectives.add(MEDIA_SRC);
        userConfigurableDirectives.add(BASE_URI);
        userConfigurableDirectives.add(OBJECT_SRC);
        userConfigurableDirectives.add(WORKER_SRC);
        userConfigurableDirectives.add(MANIFEST_SRC);
        userConfigurableDirectives.add(FRAME_SRC);
        userConfigurableDirectives.add(FRAME_ANCESTORS);
        userConfigurableDirectives.add(UPGRADE_INSECURE_REQUESTS);
        userConfigurableDirectives.add(REPORT_URI);

    }

    /**
     * Every base value starts with a space because getCSPString appends the value right after the
     * directive name with no separator. For example, "default-src" + " 'self'" + ";" gives
     * "default-src 'self';".
     */
    private static void initBaseValues(Map<String, CSPDirectives> cspDirectives) {
        cspDirectives.put(DEFAULT_SRC, new CSPDirectives(" 'self'"));
        cspDirectives.put(OBJECT_SRC, new CSPDirectives(" 'self'"));
        cspDirectives.put(WORKER_SRC, new CSPDirectives(" data: blob:"));
        cspDirectives.put(BASE_URI, new CSPDirectives(" 'self'"));
        cspDirectives.put(MANIFEST_SRC, new CSPDirectives(" 'self'"));
        cspDirectives.put(CONNECT_SRC, new CSPDirectives(" 'self' " + ZOHO_PUBLIC_DOMAINS + ZOHO_CDN_DOMAINS + ZOHO_MAP_DOMAINS));
        cspDirectives.put(SCRIPT_SRC, new CSPDirectives(" 'self' 'unsafe-inline' 'unsafe-eval' " + ZOHO_PUBLIC_DOMAINS + ZOHO_CDN_DOMAINS + OPENLAYERS_DOMAINS +ME_DOMAINS));
        cspDirectives.put(IMG_SRC, new CSPDirectives(" 'self' data: blob: " + OPENLAYERS_DOMAINS + OPENSTREET_DOMAINS + ZOHO_PUBLIC_DOMAINS + ZOHO_CDN_DOMAINS + ME_DOMAINS));
        cspDirectives.put(FONT_SRC, new CSPDirectives(" 'self' " + ZOHO_CDN_DOMAINS));
        cspDirectives.put(STYLE_SRC, new CSPDirectives(" 'self' 'unsafe-inline' " + ZOHO_PUBLIC_DOMAINS + OPENLAYERS_DOMAINS + ZOHO_CDN_DOMAINS));
        cspDirectives.put(MEDIA_SRC, new CSPDirectives(" 'self' " + ZOHO_PUBLIC_DOMAINS));
        cspDirectives.put(FRAME_SRC, new CSPDirectives(" 'self' blob:"));
        cspDirectives.put(FRAME_ANCESTORS, new CSPDirectives(" 'self'"));
        // A relative path, so violation reports are sent to this server's own report API.
        cspDirectives.put(REPORT_URI, new CSPDirectives(" " +"/api/v3/security/csp-report"));
    }


    /**
     * Uses the cached common policy and asks for upgrade-insecure-requests.
     */
    public static void setCSPHeader(HttpServletRequest request, HttpServletResponse response) {
        setCSPHeader(request, response, getCommonCSPPolicy(), true);
    }

    public static void setCSPHeader(HttpServletRequest request, HttpServletResponse response, String completeCSPPolicy, boolean addUpgradeInsecureRequests) {
        try {
            // setHeader replaces any CSP header already on the response. The upgrade directive,
            // when added, goes into a second CSP header rather than into the policy string.
            response.setHeader(CSP_HEADER_NAME, completeCSPPolicy);
            // All three must hold: the new CSP is not disabled, the caller asked for the upgrade,
            // and the servlet container reports the request as secure.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.security.new.csp.disable") && addUpgradeInsecureRequests && request.isSecure()){
                response.addHeader(CSP_HEADER_NAME, UPGRADE_INSECURE_REQUESTS+";");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setCSPHeader, this appends to any existing CSP headers. It also adds the upgrade
     * directive on every secure request, without checking the disable flag.
     */
    public static void addCSPHeader(HttpServletRequest request, HttpServletResponse response, String completeCSPPolicy) {
        try {
            response.addHeader(CSP_HEADER_NAME, completeCSPPolicy);
            if (request.isSecure()){
                response.addHeader(CSP_HEADER_NAME, UPGRADE_INSECURE_REQUESTS+";");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new map whose values are new CSPDirectives objects built from the shared ones, so
     * callers can add or remove entries without changing cspDirectives.
     */
    public static Map<String, CSPDirectives> getCSPConfigCopy() {
        Map<String, CSPDirectives> copy = new HashMap<>();
        for (Map.Entry<String, CSPDirectives> entry : cspDirectives.entrySet()) {
            copy.put(entry.getKey(), new CSPDirectives(entry.getValue()));  // Copy of each directive
        }
        return copy;
    }

    private static String getCommonCSPPolicy() {
        // An empty string also triggers a rebuild. For example, with the disable flag set and
        // frame-ancestors not enforced, getCSPString returns "", so the policy is rebuilt on every
        // call.
        if (completeCSPPolicy == null || completeCSPPolicy.isEmpty()) {
            completeCSPPolicy = buildCompleteCSPPolicy();
            AMLog.logCSPError("getCommonCSPPolicy() :: Complete CSP Policy: " + completeCSPPolicy);

        }
        return completeCSPPolicy;
    }

    /**
     * Rebuilds unconditionally, rereading global config and reapplying dynamic values to the
     * shared map.
     */
    public static void refreshCommonCSPPolicy() {
            completeCSPPolicy = buildCompleteCSPPolicy();
            AMLog.logCSPError("refreshCommonCSPPolicy() :: Complete CSP Policy: " + completeCSPPolicy);
    }

    private static String buildCompleteCSPPolicy() {
        return buildCompleteCSPPolicy(cspDirectives, DBUtil.getGlobalConfigValueasBoolean("am.security.new.csp.disable"));
    }

    private static String buildCompleteCSPPolicy(boolean excludeNewDirectives) {
        return buildCompleteCSPPolicy(cspDirectives, excludeNewDirectives);
    }

    /**
     * The parameter shadows the static field, and callers in this class pass the field itself, so
     * each build mutates shared state. Frame-ancestors is refreshed in both modes because it is
     * the only directive written when new directives are excluded.
     */
    private static String buildCompleteCSPPolicy(Map<String, CSPDirectives> cspDirectives, boolean excludeNewDirectives) {
        if (!excludeNewDirectives) {
            loadDynamicHeaders(cspDirectives);
        }
        addFrameAncestors(cspDirectives);
        return getCSPString(cspDirectives, excludeNewDirectives);
    }

    private static void addFrameAncestors(Map<String, CSPDirectives> cspDirectives) {
        try{
            // This flag only decides whether frame-ancestors is enforced; its value is updated
            // either way.
            boolean add_frame_ancestors = DBUtil.getGlobalConfigValueasBoolean("am.admin.security.Content-Security-Policy.header");
            // Outside plugin mode getOpManagerDomain returns "", so the value starts with a space
            // followed by the configured origins.
            String frameAncestorsDynamicValue = getOpManagerDomain() + " " + DBUtil.getGlobalConfigValue("am.admin.security.Content-Security-Policy.value");
            CSPDirectives frameAncestors = cspDirectives.get(FRAME_ANCESTORS);
            frameAncestors.addConditionalValue(DYNAMIC_VALUE_SECURITY_SETTINGS, frameAncestorsDynamicValue, true);
            frameAncestors.setEnforceDirective(add_frame_ancestors);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Public so a caller can render a map of its own, such as one from getCSPConfigCopy, in either
     * mode.
     */
    public static String getCSPString(Map<String, CSPDirectives> cspDirectives, boolean excludeNewDirectives) {
        StringBuilder policyBuilder = new StringBuilder();
        if (excludeNewDirectives){
            // In excluding mode only frame-ancestors can be written. A missing entry yields an
            // empty policy.
            boolean enforceDirective = cspDirectives.get(FRAME_ANCESTORS) == null || cspDirectives.get(FRAME_ANCESTORS).isEnforceDirective();
            if (enforceDirective && cspDirectives.get(FRAME_ANCESTORS) != null) {
                policyBuilder.append(FRAME_ANCESTORS).append(cspDirectives.get(FRAME_ANCESTORS).getCompleteDirectiveValue()).append(";");
            }
        }else {
            // Each enforced directive is written as name, value and ";" with no space after the
            // semicolon, e.g. "default-src 'self';base-uri 'self';".
            for (Map.Entry<String, CSPDirectives> entry : cspDirectives.entrySet()) {
                String directiveName = entry.getKey();
                CSPDirectives directiveData = entry.getValue();

                boolean enforceDirective = directiveData.isEnforceDirective();

                if (enforceDirective) {
                    policyBuilder.append(directiveName).append(directiveData.getCompleteDirectiveValue()).append(";");
                }
            }
        }
        return policyBuilder.toString();
    }

    private static void loadDynamicHeaders(Map<String, CSPDirectives> cspDirectives) {
        try {
            // All four loaders share this one try. addSalesIqHeaders and addDemoSetupHeaders have
            // no handler of their own, so an exception from either skips every later loader,
            // including the global-config overrides. The flag is passed on, so the SalesIQ call
            // runs whether the setting is on or off.
            boolean setSalesIQHeaders = DBUtil.getGlobalConfigValueasBoolean("SalesForceChatEnabled");
            addSalesIqHeaders(setSalesIQHeaders);
            addRUMDomains(cspDirectives);
            addDemoSetupHeaders(cspDirectives);
            loadGlobalConfigValues(cspDirectives);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private static void addRUMDomains(Map<String, CSPDirectives> cspDirectives) {
        try {
            String rumDomains = DBUtil.getGlobalConfigValue("am.csp.header.rum.domains");
            // A null or blank setting leaves whatever RUM values the shared map already holds.
            if (rumDomains != null && !rumDomains.trim().isEmpty()) {
                cspDirectives.get(SCRIPT_SRC).addConditionalValue(DYNAMIC_VALUE_RUM, rumDomains, true);
                cspDirectives.get(CONNECT_SRC).addConditionalValue(DYNAMIC_VALUE_RUM, rumDomains, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadGlobalConfigValues(Map<String, CSPDirectives> cspDirectives) {
        try {
            for (String directive : userConfigurableDirectives) {
                // For example, directive "img-src" reads key "am.csp.header.img-src". Blank values
                // add nothing.
                String globalConfigValue = DBUtil.getGlobalConfigValue("am.csp.header." + directive);
                if (globalConfigValue != null && !globalConfigValue.trim().isEmpty()) {
                    cspDirectives.get(directive).addConditionalValue(DYNAMIC_VALUE_GLOBAL_CONFIG, globalConfigValue, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns space-separated origins of the plugin host when running as a plugin, otherwise "".
     */
    public static String getOpManagerDomain(){
        String opmUrlProps = "";
        try {
            if (PluginUtil.isPlugin()) {
                String protocol = RequestUtil.getProperty("OPM_PROTOCOL");
                String host = PluginUtil.getPluginHost();
                String port = RequestUtil.getProperty("WEBSERVER_PORT");
                opmUrlProps = protocol + "://" + host + ":" + port;

                String localhostUrl =   protocol + "://" + InetAddress.getLocalHost().getHostName() + ":" + port;
                String urlWithIP = protocol + "://localhost:" + port;
                if(!opmUrlProps.contains(localhostUrl)){
                    opmUrlProps+= " "+localhostUrl;
                }
                if(!opmUrlProps.contains(urlWithIP)){
                    opmUrlProps+= " "+urlWithIP;
                }
            }

        } catch (Exception e) {
            // If getLocalHost fails after the first origin is built, the result holds only the
            // plugin origin.
            e.printStackTrace();
        }
        return opmUrlProps;
    }

    public static String getFrameAncestorsDefault(){
        // Starts from the frame-ancestors base value, without any dynamic values, and appends
        // plugin origins only in plugin mode. Catching Throwable means any error still returns the
        // base value.
        String cspValue = cspDirectives.get(FRAME_ANCESTORS).getBaseValue();
        try {
            if (PluginUtil.isPlugin()) {
                cspValue+= " "+getOpManagerDomain();
            }
        } catch (Throwable exp) {
            exp.printStackTrace();
        }
        return cspValue;
    }

    private static void addSalesIqHeaders(boolean salesIqEnabled) {
        // Writes to the static field directly rather than to a map parameter. The enabled flag
        // goes to addConditionalValue with each value.
        cspDirectives.get(CONNECT_SRC).addConditionalValue(DYNAMIC_VALUE_SALESIQ, SALESIQ_DOMAINS, salesIqEnabled);
        cspDirectives.get(SCRIPT_SRC).addConditionalValue(DYNAMIC_VALUE_SALESIQ, SALESIQ_DOMAINS, salesIqEnabled);
        cspDirectives.get(IMG_SRC).addConditionalValue(DYNAMIC_VALUE_SALESIQ, SALESIQ_DOMAINS, salesIqEnabled);
        cspDirectives.get(FRAME_SRC).addConditionalValue(DYNAMIC_VALUE_SALESIQ, SALESIQ_DOMAINS, salesIqEnabled);
        // The trailing space on SALESIQ_DOMAINS keeps the extra origin appended here separate from
        // the list.
        cspDirectives.get(MEDIA_SRC).addConditionalValue(DYNAMIC_VALUE_SALESIQ, SALESIQ_DOMAINS + "https://static.zohocdn.com", salesIqEnabled);
        cspDirectives.get(STYLE_SRC).addConditionalValue(DYNAMIC_VALUE_SALESIQ, SALESIQ_DOMAINS, salesIqEnabled);
        cspDirectives.get(FONT_SRC).addConditionalValue(DYNAMIC_VALUE_SALESIQ, SALESIQ_DOMAINS, salesIqEnabled);
    }

    private static void addDemoSetupHeaders(Map<String, CSPDirectives> cspDirectives) {
        boolean isDemoSetup = DemoUtil.isDemoSetup();
        // The demo values are added only when DemoUtil reports a demo setup.
        if (isDemoSetup) {
            cspDirectives.get(FONT_SRC).addConditionalValue(DYNAMIC_VALUE_DEMO_SETUP, "https://fonts.gstatic.com data", true);
            cspDirectives.get(FRAME_SRC).addConditionalValue(DYNAMIC_VALUE_DEMO_SETUP, "https://salesiq.zohopublic.com", true);
            cspDirectives.get(STYLE_SRC).addConditionalValue(DYNAMIC_VALUE_DEMO_SETUP, "http://fonts.googleapis.com https://fonts.googleapis.com", true);
            cspDirectives.get(MEDIA_SRC).addConditionalValue(DYNAMIC_VALUE_DEMO_SETUP, "data", true);
	}
    }

    public static List<String> extractDomains(List<String> urls) {
        List<String> domains = new ArrayList<>();
        for (String urlString : urls) {
            try {
                URL url = new URL(urlString);
                String protocol = url.getProtocol();
                String host = url.getHost();
                int port = url.getPort();
                String domain;

                if (port != -1) {
                    domain = protocol + "://" + host + ":" + port;
                } else {
                    domain = protocol + "://" + host;
                }
                domains.add(domain);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return domains;
    }

    /**
     * Checks if the blocked URI is related to RUMScript.js and the violated directive is script-src-elem.
     * If the conditions are met, the method adds the domain to the script-src and connect-src directives in the CSP header.
     *
     * @param blockedUri        The URI that was blocked by the browser due to CSP violation.
     * @param violatedDirective The directive that was violated, e.g., script-src-elem.
     */
    public static boolean validateAndPermitBlockedURI (String blockedUri, String violatedDirective) {
        try {
            // Only violations of script-src-elem by the RUM script path qualify; anything else
            // returns false.
            if (blockedUri != null && blockedUri.contains("/RUMScript.js?appKey=") && "script-src-elem".equals(violatedDirective)) {
                AMLog.logCSPError("Blocked URI with RUMScript: " + blockedUri);
                List<String> configuredRUMDomains = RUMUtil.getRUMAgentDomains();
                blockedUri = blockedUri.toLowerCase();
                for (String domain : configuredRUMDomains) {
                    domain = domain.toLowerCase();
                    if (blockedUri.startsWith(domain)) {
                        AMLog.logCSPError("Error while loading RUMScript.js from Agent domain: " + domain);

                        String configruredRUMDomains = DBUtil.getGlobalConfigValue("am.csp.header.rum.domains");
                        // This is a substring test against the stored list. When it matches, the
                        // loop moves on to the other agent domains and can still end by returning
                        // false.
                        if (configruredRUMDomains != null && configruredRUMDomains.contains(domain)) {
                            continue; // domain is already in the allowed list, skip
                        }

                        // StringUtils.isEmpty covers both null and "", so the first stored domain
                        // gets no leading space.
                        if(StringUtils.isEmpty(configruredRUMDomains)){
                            configruredRUMDomains = domain;
                        }else{
                            configruredRUMDomains = configruredRUMDomains + " " + domain;
                        }

                        // Persisted before the map is updated, so later builds that read this key
                        // in addRUMDomains see the same list.
                        DBUtil.insertOrUpdateGlobalConfigValue("am.csp.header.rum.domains", configruredRUMDomains);

                        cspDirectives.get(SCRIPT_SRC).addConditionalValue(DYNAMIC_VALUE_RUM,configruredRUMDomains, true);
                        cspDirectives.get(CONNECT_SRC).addConditionalValue(DYNAMIC_VALUE_RUM,configruredRUMDomains, true);

                        // Rebuilds the cached policy so setCSPHeader sends the new domain. The
                        // method returns after the first domain it adds.
                        refreshCommonCSPPolicy();

                        AMLog.logCSPError("Added domain: " + domain + " to script-src directive in CSP header");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception yields false, even if the domain list was already saved to the global
            // config.
            AMLog.logCSPError("Error while validating and permitting blocked URI: " + blockedUri);
            e.printStackTrace();
        }
        return false;
    }

}
