package com.me.apm.domaindiscovery.util;

public enum DomainRelation {

    /**
     * The domain equals the anchor.
     */
    ROOT,
    /** A strict subdomain of the anchor. */
    SUBDOMAIN,
    /** Neither the anchor nor one of its subdomains. */
    SIBLING;

    /**
     * A plain suffix test on a dot boundary: "a.example.com" is a SUBDOMAIN of "example.com",
     * while "badexample.com" is a SIBLING.
     */
    public static DomainRelation of(String domain, String anchor) {
        if (domain.equals(anchor)) {
            return ROOT;
        }
        if (domain.endsWith("." + anchor)) {
            return SUBDOMAIN;
        }
        return SIBLING;
    }
}
