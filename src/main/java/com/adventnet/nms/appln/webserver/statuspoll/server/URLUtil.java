package com.adventnet.nms.appln.webserver.statuspoll.server;

import java.util.Arrays;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * String and statistics helpers of the URL test (URLTest): HTML scanning, relative-link resolution and the
 * min/max/average of the measured connection times and transfer rates.
 */
public class URLUtil {
    private static final Random RANDOM = new Random();

    public static int getRandom(int size) {
        // Random.nextInt throws for a bound of 0 or less, so an empty size gives 0.
        return size <= 0 ? 0 : RANDOM.nextInt(size);
    }

    /** Folds line breaks and tabs into single spaces and drops the blanks between a '>' and the next '<'. */
    public static String skipSpaces(String contents) {
        if (contents == null) {
            return null;
        }
        // Whitespace is folded first so that blank runs of any kind between tags become one space;
        // for example "<a>\n  <b>" gives "<a><b>".
        String s = contents.replaceAll("[\\r\\n\\t]+", " ").replaceAll(" {2,}", " ");
        return s.replaceAll(">\\s+<", "><").trim();
    }

    public static int indexOfIgnoreCase(String str, String search) {
        if (str == null || search == null) {
            return -1;
        }
        return str.toLowerCase().indexOf(search.toLowerCase());
    }

    public static boolean startsWithIgnoreCase(String str, String prefix) {
        return str != null && prefix != null && str.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** Value of the attribute (e.g. " href") in the given tag text, without quotes; null when it has none. */
    public static String findAttributes(String tag, String attribute) {
        // The first match anywhere in the tag is taken; callers pass the name with a leading blank
        // so that " name" does not match inside "rename".
        int idx = indexOfIgnoreCase(tag, attribute);
        if (idx == -1) {
            return null;
        }
        String rest = tag.substring(idx + attribute.length()).trim();
        if (!rest.startsWith("=")) {
            return null;
        }
        rest = rest.substring(1).trim();
        if (rest.isEmpty()) {
            return null;
        }
        char first = rest.charAt(0);
        int end;
        // A quoted value ends at the same quote; without a closing quote the rest of the tag is
        // returned.
        if (first == '"' || first == '\'') {
            rest = rest.substring(1);
            end = rest.indexOf(first);
        } else {
            end = 0;
            // An unquoted value ends at a blank or at '>'; for example <a href=x.html> with "
            // href" gives "x.html".
            while (end < rest.length() && !Character.isWhitespace(rest.charAt(end)) && rest.charAt(end) != '>') {
                end++;
            }
        }
        return (end < 0 ? rest : rest.substring(0, end)).trim();
    }

    /**
     * Absolute form of a link found on a page whose directory URL is relURL (ending with '/'); baseHref, when
     * the page has one, replaces relURL. Returns null for links that are no pages (mailto:, javascript:, anchors).
     */
    public static String makeAbsURL(String link, String relURL, String baseHref) {
        if (link == null) {
            return null;
        }
        link = link.trim();
        if (link.isEmpty() || link.startsWith("#") || startsWithIgnoreCase(link, "mailto:")
                || startsWithIgnoreCase(link, "javascript:")) {
            return null;
        }
        // The fragment is dropped, so "x.html#top" gives "x.html".
        int hash = link.indexOf('#');
        if (hash != -1) {
            link = link.substring(0, hash);
        }
        if (startsWithIgnoreCase(link, "http://") || startsWithIgnoreCase(link, "https://")) {
            return link;
        }
        String base = baseHref != null ? baseHref : relURL;
        if (base == null) {
            return link;
        }
        if (link.startsWith("/")) {
            int schemeEnd = base.indexOf("://");
            int hostEnd = schemeEnd == -1 ? -1 : base.indexOf('/', schemeEnd + 3);
            return (hostEnd == -1 ? base : base.substring(0, hostEnd)) + link;
        }
        if (!base.endsWith("/")) {
            base = base.substring(0, base.lastIndexOf('/') + 1);
        }
        return base + link;
    }

    /**
     * URL of the form &lt;action&gt;?&lt;name1&gt;=&lt;value1&gt;&amp;... built from one HTML form (its action
     * and the name/value of its input elements).
     */
    public static String parseForm(String form, String relURL, String baseHref) {
        // Splitting on '>' drops it, so it is added back to each tag for findAttributes.
        StringTokenizer tokens = new StringTokenizer(form, ">");
        String action = null;
        StringBuilder query = new StringBuilder();
        while (tokens.hasMoreTokens()) {
            String tag = tokens.nextToken().trim() + ">";
            if (startsWithIgnoreCase(tag, "<form ")) {
                action = findAttributes(tag, " action");
            } else if (startsWithIgnoreCase(tag, "<input ") || startsWithIgnoreCase(tag, "<select ")
                    || startsWithIgnoreCase(tag, "<textarea ")) {
                String name = findAttributes(tag, " name");
                // Inputs without a name are left out; one without a value is sent as "name=".
                if (name == null) {
                    continue;
                }
                String value = findAttributes(tag, " value");
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(name).append('=').append(value == null ? "" : value);
            }
        }
        // An empty action makes makeAbsURL return null, and the form then goes to the page's own
        // base.
        String url = makeAbsURL(action == null || action.isEmpty() ? "" : action, relURL, baseHref);
        if (url == null) {
            url = baseHref != null ? baseHref : relURL;
        }
        return query.length() > 0 ? url + "?" + query : url;
    }

    public static int countSlash(String url) {
        int count = 0;
        for (int i = 0; url != null && i < url.length(); i++) {
            if (url.charAt(i) == '/') {
                count++;
            }
        }
        return count;
    }

    public static int[] convertVecToArray(Vector values) {
        // The elements must be Numbers; any other element throws ClassCastException.
        int[] result = new int[values == null ? 0 : values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Number) values.elementAt(i)).intValue();
        }
        return result;
    }

    public static int[] sort(int[] values) {
        // Sorts the given array in place; the returned array is the same object.
        Arrays.sort(values);
        return values;
    }

    /** The average of the values; -1 when there are none. */
    public static int avg(int[] values) {
        if (values.length == 0) {
            return -1;
        }
        // The sum is a long so that many large values do not overflow; the division truncates, so
        // {1, 2} gives 1.
        long sum = 0;
        for (int v : values) {
            sum += v;
        }
        return (int) (sum / values.length);
    }

    public static int getTotConnections(Vector resources) {
        int total = 0;
        for (int i = 0; resources != null && i < resources.size(); i++) {
            total += ((WebResource) resources.elementAt(i)).totConnections;
        }
        return total;
    }

    /** Smallest minimum connection time (connTime true) or transfer rate (false) of the resources. */
    public static int getMinimumVal(boolean connTime, Vector resources) {
        // 0 when there are no resources; the first resource seeds the minimum.
        int min = 0;
        for (int i = 0; resources != null && i < resources.size(); i++) {
            WebResource r = (WebResource) resources.elementAt(i);
            int v = connTime ? r.minConnTime : r.minTransferRate;
            min = i == 0 ? v : Math.min(min, v);
        }
        return min;
    }

    public static int getMaximumVal(boolean connTime, Vector resources) {
        // 0 when there are no resources; the first resource seeds the maximum.
        int max = 0;
        for (int i = 0; resources != null && i < resources.size(); i++) {
            WebResource r = (WebResource) resources.elementAt(i);
            int v = connTime ? r.maxConnTime : r.maxTransferRate;
            max = i == 0 ? v : Math.max(max, v);
        }
        return max;
    }

    /**
     * The average of the resources' own averages, each counting once whatever its connection
     * count; -1 when there are none.
     */
    public static int getAverageVal(boolean connTime, Vector resources) {
        int[] values = new int[resources == null ? 0 : resources.size()];
        for (int i = 0; i < values.length; i++) {
            WebResource r = (WebResource) resources.elementAt(i);
            values[i] = connTime ? r.avgConnTime : r.avgTransferRate;
        }
        return avg(values);
    }
}
