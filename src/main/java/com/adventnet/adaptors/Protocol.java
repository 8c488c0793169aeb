package com.adventnet.adaptors;

/**
 * The protocols a client reaches an MBean server (agent) by; each names the client type that
 * ClientFactory creates for it.
 */
public final class Protocol {

    /**
     * The client type name that ClientFactory.createClient takes for an RMI client.
     */
    public static final String RMI = "RMI";

    private Protocol() {
    }
}
