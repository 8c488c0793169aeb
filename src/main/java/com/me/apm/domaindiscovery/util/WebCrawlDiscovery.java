/*
 * Fetches the target's page within the method timeout, first over HTTPS and then, if that fails
 * and time remains, over HTTP. It collects the hosts of links, stylesheets, scripts, images,
 * frames and form actions that are strict subdomains of the root domain. The method does not apply
 * when the anchor is an IP. The result list keeps duplicates in page order.
 */
package com.me.apm.domaindiscovery.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebCrawlDiscovery implements IDomainDiscovery {

    private static final String USER_AGENT_PROPERTY = "USER_AGENT";
    private static final String DEFAULT_USER_AGENT = "AppManager RPT-HTTPClient/0.3-3E";
    /**
     * Bodies beyond 5 MiB are cut off by jsoup before parsing.
     */
    private static final int MAX_BODY_BYTES = 5 * 1024 * 1024;
    private static final int MILLIS = 1000;
    /**
     * Taken off the method timeout, so the crawl ends 2 s before the method's own limit.
     */
    private static final long ENGINE_DEADLINE_MARGIN_MILLIS = 2 * (long) MILLIS;
    /**
     * Tag and attribute pairs, each selected as tag[attr] and read as an absolute URL.
     */
    private static final String[][] LINK_SOURCES = {
        { "a", "href" },
        { "link", "href" },
        { "script", "src" },
        { "img", "src" },
        { "iframe", "src" },
        { "form", "action" }
    };

    @Override
    public String getType() {
        return "WEB_CRAWL";
    }

    @Override
    public boolean isApplicable(DiscoveryContext context) {
        return !context.isIpAnchor() && StringUtils.isNotBlank(context.getHost());
    }

    @Override
    public List<String> discover(DiscoveryContext context) {
        List<String> subdomains = new ArrayList<String>();
        String root = context.getRootDomain();
        if (StringUtils.isBlank(root)) {
            return subdomains;
        }

        Document document = fetch(context);
        if (document == null) {
            return subdomains;
        }

        String suffix = "." + root.toLowerCase();
        for (String[] source : LINK_SOURCES) {
            Elements elements = document.select(source[0] + "[" + source[1] + "]");
            for (Element element : elements) {
                // absUrl resolves relative links against the page URL and returns "" when it
                // cannot. extractHost turns that into null.
                String host = DomainDiscoveryUtil.extractHost(element.absUrl(source[1]));
                if (host != null && host.endsWith(suffix)) {
                    subdomains.add(host);
                }
            }
        }
        return subdomains;
    }

    private Document fetch(DiscoveryContext context) {
        // With a 30 s method timeout, the crawl budget is 28000 ms. HTTPS may run until
        // start+14000 and HTTP until start+28000. A timeout of 2 s or less leaves no budget, so
        // both attempts are skipped.
        long crawlTimeoutMillis = context.getMethodTimeoutSeconds() * (long) MILLIS - ENGINE_DEADLINE_MARGIN_MILLIS;
        long crawlStartMillis = System.currentTimeMillis();
        long crawlDeadlineMillis = crawlStartMillis + crawlTimeoutMillis;
        long httpsDeadlineMillis = crawlStartMillis + (crawlTimeoutMillis / 2);

        // Ports 80 and 443 are dropped, so each scheme uses its own default: HTTPS goes to 443 and
        // HTTP to 80. Any other port is appended to both attempts.
        String authority = DomainDiscoveryUtil.toAuthorityHost(context.getHost()) + portSuffix(context.getPort());
        Document document = fetchDocument(DomainDiscoveryUtil.HTTPS_SCHEME + "://" + authority, httpsDeadlineMillis);
        if (document == null && System.currentTimeMillis() < crawlDeadlineMillis) {
            document = fetchDocument("http://" + authority, crawlDeadlineMillis);
        }
        return document;
    }

    private String portSuffix(int port) {
        return (port == DomainDiscoveryUtil.HTTPS_PORT || port == DomainDiscoveryUtil.HTTP_PORT) ? "" : ":" + port;
    }

    /**
     * The remaining time before the deadline becomes the jsoup timeout. Redirects are followed and
     * 4xx/5xx pages are still parsed. The user agent comes from the USER_AGENT system property
     * when set. Any failure gives null.
     */
    private Document fetchDocument(String url, long attemptDeadlineMillis) {
        int attemptTimeoutMillis = (int) (attemptDeadlineMillis - System.currentTimeMillis());
        if (attemptTimeoutMillis <= 0) {
            AMLog.debug("WebCrawlDiscovery :: fetchDocument() :: No time left for the attempt :: " + url);
            return null;
        }
        try {
            return Jsoup.connect(url)
                    .userAgent(System.getProperty(USER_AGENT_PROPERTY, DEFAULT_USER_AGENT))
                    .timeout(attemptTimeoutMillis)
                    .maxBodySize(MAX_BODY_BYTES)
                    .followRedirects(true)
                    .ignoreHttpErrors(true)
                    .get();
        } catch (Exception e) {
            AMLog.debug("WebCrawlDiscovery :: fetchDocument() :: Unable to fetch the page :: " + e.getMessage() + " :: " + url);
            return null;
        }
    }
}
