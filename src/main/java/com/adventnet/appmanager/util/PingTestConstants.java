package com.adventnet.appmanager.util;

/**
 * The availability settings of the ping and port tests. AMCacheHandler loads them from the
 * server configuration (am.enablenativeping, am.porttestenabled, am.portstotest,
 * am.porttest.timeout.seconds, am.ping.retries, am.tomcattimeout,
 * am.server.availability.RCA.pingresponse); until then they hold the defaults of those settings.
 */
public class PingTestConstants
{
    /** Ping through the native library (Windows) instead of Java's reachability test. */
    public static boolean NATIVEPING_TESTS_ENABLED = false;

    /** Test the ports of PORTS_TO_TEST when a host does not answer the ping. */
    public static boolean PORT_TESTS_ENABLED = false;

    /** Comma separated ports tested for availability. */
    public static String PORTS_TO_TEST = "80,21";

    /**
     * The value of am.porttest.timeout.seconds once AMCacheHandler has loaded it; 5 until then.
     */
    public static int PORTTEST_TIMEOUT_SECONDS = 5;

    /**
     * The value of am.ping.retries once AMCacheHandler has loaded it; 1 until then.
     */
    public static int PING_RETRIES = 1;

    /** Seconds to wait for the web server. */
    public static int TOMCAT_TIMEOUT = 5;

    /** Put the ping response into the root cause of a server's availability. */
    public static boolean ping_Response_RCA_Server_Enabled = true;
}
