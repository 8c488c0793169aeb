package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The URL reachability check against an HTTP server on loopback, and against a closed port. */
class HttpClientTest {

	@Test
	void reachableWhenServerAnswersAndNotWhenRefused() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			assertTrue(HttpClient.isNetworkReachable("http://127.0.0.1:" + server.getAddress().getPort() + "/status"));
		} finally {
			// stop(0) returns without waiting for exchanges to finish.
			server.stop(0);
		}

		int closedPort;
		// The port is bound and then closed, so nothing listens on it and the connection is
		// refused. Another process could in principle take it in between.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			closedPort = s.getLocalPort();
		}
		assertFalse(HttpClient.isNetworkReachable("http://127.0.0.1:" + closedPort + "/"));
	}
}
