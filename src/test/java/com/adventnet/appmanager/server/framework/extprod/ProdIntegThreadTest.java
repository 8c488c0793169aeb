package com.adventnet.appmanager.server.framework.extprod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.logging.AMLogController;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.junit.jupiter.api.Test;

class ProdIntegThreadTest
{
    @Test
    void aFullUpdateSendsTheApiKeyInTheQueryButKeepsItOutOfTheLog() throws Exception
    {
        AMLogController.updateLogSetting(4);
        AtomicReference<String> query = new AtomicReference<>();
        HttpServer opm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // an OpManager too old for the connector, so the full update stops after the version check
        opm.createContext("/api/json/admin/licenseDetails", exchange -> {
            query.set(exchange.getRequestURI().getQuery());
            byte[] body = "{\"BUILD_VERSION\":\"1.0\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        opm.start();
        boolean headerAccepted = ExtProdUtil.getIsApiKeyHeaderAccepted();
        ExtProdUtil.setIsApiKeyHeaderAccepted(false);
        try
        {
            String port = String.valueOf(opm.getAddress().getPort());
            Map<String, Object> job = new HashMap<>();
            job.put("ID", 5);
            job.put("HOST", "127.0.0.1");
            job.put("PORT", port);
            job.put("PROTOCOL", "http");
            job.put("URLTOCONTACT", "http://127.0.0.1:" + port + "/api/json/events");
            job.put("STATUS", "true");
            job.put("BYPASSAUTH", "false");
            job.put("POLLINTERVAL", "5");
            job.put("APIKEY", "key" + System.nanoTime());
            new ProdIntegThread("OpManager", job, true, true, false, 0).run();

            assertEquals("apiKey=" + job.get("APIKEY"), query.get());
            RollingFileAppender appender = (RollingFileAppender) ((Logger) LogManager.getLogger("amlog")).getAppenders().get("amlog");
            String text = new String(Files.readAllBytes(Paths.get(appender.getFileName())), "UTF-8");
            assertTrue(text.contains("The URL is : /api/json/admin/licenseDetails?apiKey=*****"));
            assertFalse(text.contains((String) job.get("APIKEY")));
        }
        finally
        {
            ExtProdUtil.setIsApiKeyHeaderAccepted(headerAccepted);
            opm.stop(0);
        }
    }
}
