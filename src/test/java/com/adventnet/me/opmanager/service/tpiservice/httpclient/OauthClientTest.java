package com.adventnet.me.opmanager.service.tpiservice.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.jupiter.api.Test;

class OauthClientTest
{
    @Test
    void aGrantTokenIsExchangedWithoutARedirectUri() throws Exception
    {
        HttpServer accounts = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        accounts.createContext("/oauth/v2/token", exchange -> {
            byte[] body = "{\"access_token\":\"abc\",\"token_type\":\"Bearer\",\"expires_in\":3600}".getBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        accounts.start();
        try
        {
            String base = "http://127.0.0.1:" + accounts.getAddress().getPort() + "/oauth/v2/";
            OauthClient client = new OauthClient.Builder("id", "secret", base + "token", base + "auth", "TEST")
                    .setScopes("Desk.requests.ALL").setGrantToken("code").build();
            assertEquals("abc", client.getTokenResponse().getAccessToken());
        }
        finally
        {
            accounts.stop(0);
        }
    }
}
