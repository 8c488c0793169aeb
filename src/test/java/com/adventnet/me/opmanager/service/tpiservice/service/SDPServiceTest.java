package com.adventnet.me.opmanager.service.tpiservice.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.HttpMethodBuilder;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.logging.DebugLogger;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPSite;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class SDPServiceTest
{
    @Test
    void anMspGroupFetchWithoutASiteEndsAfterOnePage() throws Exception
    {
        TPIConstants.setDebugLogger(new DebugLogger() {
            public boolean isDebugLogsEnabled() { return false; }
            public void log(String logMessage) { }
            public void debugLog(String logMessage) { }
        });
        AtomicInteger calls = new AtomicInteger();
        HttpServer desk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // the desk always reports more rows (it gives up after 50 pages, so that a failing run ends)
        desk.createContext("/api/v3/support_groups", exchange -> {
            byte[] body = ("{\"support_groups\":[{\"id\":\"1\",\"name\":\"L1\",\"site\":{\"id\":\"5\"}}],\"list_info\":{\"has_more_rows\":"
                    + (calls.incrementAndGet() < 50) + "}}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        desk.start();
        try
        {
            TPISettings settings = new TPISettings("SDPMSPRESTAPI");
            settings.setServerURL("http://127.0.0.1:" + desk.getAddress().getPort());
            settings.setApikey("key");
            TPIServiceFactoryModel model = new TPIServiceFactoryModel();
            model.setTpilogout(Logger.getLogger("com.adventnet.opmanager.tpilogout"));
            model.setTpilogerr(Logger.getLogger("com.adventnet.opmanager.tpilogerr"));
            model.setTpiSettings(settings);
            assertEquals(0, new SDPService(model).getAllV3grpTechList("").length());
            assertEquals(1, calls.get());
        }
        finally
        {
            desk.stop(0);
        }
    }

    @Test
    void anMspV3SiteWhoseNameHasNoAccountPartKeepsItsName() throws Exception
    {
        TPIConstants.setDebugLogger(new DebugLogger() {
            public boolean isDebugLogsEnabled() { return false; }
            public void log(String logMessage) { }
            public void debugLog(String logMessage) { }
        });
        HttpServer desk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        desk.createContext("/api/v3/sites", exchange -> {
            byte[] body = "{\"response_status\":[{\"status\":\"success\"}],\"sites\":[{\"id\":\"5\",\"name\":\"Pune\"}]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        desk.start();
        try
        {
            TPISettings settings = new TPISettings("SDPMSPRESTAPI");
            settings.setServerURL("http://127.0.0.1:" + desk.getAddress().getPort());
            TPIServiceFactoryModel model = new TPIServiceFactoryModel();
            model.setTpilogout(Logger.getLogger("com.adventnet.opmanager.tpilogout"));
            model.setTpilogerr(Logger.getLogger("com.adventnet.opmanager.tpilogerr"));
            model.setTpiSettings(settings);
            SDPMSPSite site = new SDPService(model).getMSPV3Sites(settings.getServerURL(), "key", 1).get(0);
            assertEquals(5, site.getSiteId());
            assertEquals("Pune", site.getSiteName());
        }
        finally
        {
            desk.stop(0);
        }
    }

    @Test
    void basicAuthIsNotOfferedToTheHostARedirectLeadsTo() throws Exception
    {
        AtomicReference<String> authAtDesk = new AtomicReference<>();
        AtomicReference<String> authAtOther = new AtomicReference<>();
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.2", 0), 0);
        other.createContext("/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                authAtOther.set(auth);
            }
            exchange.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"other\", nonce=\"abc\", qop=\"auth\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        HttpServer desk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        desk.createContext("/", exchange -> {
            authAtDesk.set(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.getResponseHeaders().add("Location", "http://127.0.0.2:" + other.getAddress().getPort() + "/next");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        other.start();
        desk.start();
        OpManagerHTTPClient client = new OpManagerHTTPClient();
        try
        {
            new HttpMethodBuilder(client, "http://127.0.0.1:" + desk.getAddress().getPort() + "/api")
                    .createGet().setBasicAuth("admin", "secret").execute();
            assertEquals("Basic YWRtaW46c2VjcmV0", authAtDesk.get());
            assertNull(authAtOther.get());
        }
        finally
        {
            client.closeClient();
            desk.stop(0);
            other.stop(0);
        }
    }
}
