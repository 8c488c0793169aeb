package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.discovery.snmp.SNMPDiscovery;
import com.adventnet.appmanager.server.portmonitoring.discovery.PortDiscovery;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import org.junit.jupiter.api.Test;

/** The discovery probes say yes only for what answers: a web server, a listening port; no to a closed port and a bad host. */
class DiscoveryProbesTest
{
    @Test
    void probesAnswerOnlyForWhatAnswers() throws Exception
    {
        // Port 0 takes a free ephemeral port. The handler answers 200 with an nginx Server header
        // and no body (-1).
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", x -> { x.getResponseHeaders().add("Server", "nginx"); x.sendResponseHeaders(200, -1); x.close(); });
        web.start();
        int closed;
        // A port bound and released at once: nothing listens on it afterwards.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        try
        {
            int open = web.getAddress().getPort();
            assertTrue(new WebserverDiscovery().checkResourceType(info("127.0.0.1", open), 5));
            assertFalse(new WebserverDiscovery().checkResourceType(info("127.0.0.1", closed), 5));
            // The .invalid top-level domain is reserved and never resolves.
            assertFalse(new WebserverDiscovery().checkResourceType(info("no-such-host.invalid", 80), 5));
            assertTrue(new PortDiscovery().checkResourceType(info("127.0.0.1", open), 5));
            assertFalse(new PortDiscovery().checkResourceType(info("127.0.0.1", closed), 5));
            // A malformed host name: the SNMP probe must say no rather than throw. Its timeout
            // argument is 2.
            assertFalse(new SNMPDiscovery().checkResourceType(info("bad..host", 161), 2));
        }
        finally
        {
            web.stop(0);
        }
    }

    private static DiscoveryInfo info(String host, int port)
    {
        DiscoveryInfo d = new DiscoveryInfo();
        d.setTargetAddress(host);
        d.setPortNo(port);
        return d;
    }
}
