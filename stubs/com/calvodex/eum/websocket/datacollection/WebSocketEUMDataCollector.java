// Stand-in for the maker's EUM library (com.calvodex.eum): the WebSocket check: opening handshake and an optional message round trip (JDK java.net.http).
package com.calvodex.eum.websocket.datacollection;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.net.http.WebSocketHandshakeException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import com.calvodex.eum.util.RestUtil;
import com.calvodex.eum.util.Util;

/**
 * Settings: "WebSocketURL" (ws:// or wss://), "timeout" seconds, "Message" to send and
 * "ResponseContains" to look for in the first reply. The answer: "availability" ("1" up),
 * "errorCode", "responseCode" (HTTP status of a refused handshake), "script_message",
 * "ConnectionTime", "MessageTime" and "xmlResponse".
 */
public class WebSocketEUMDataCollector {

	private HashMap check(Properties props) {
		HashMap out = new HashMap();
		long start = System.currentTimeMillis();
		int timeout = 30;
		try {
			timeout = Integer.parseInt(RestUtil.value(props, "timeout", "Timeout"));
		} catch (Exception e) {
			// default
		}
		String message = RestUtil.value(props, "Message", "message");
		String expect = RestUtil.value(props, "ResponseContains", "responseContains");
		long connectTime = -1, messageTime = -1;
		String failure = null;
		try {
			CompletableFuture<String> reply = new CompletableFuture<String>();
			StringBuilder text = new StringBuilder();
			WebSocket ws = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(timeout)).build().newWebSocketBuilder()
					.connectTimeout(Duration.ofSeconds(timeout))
					.buildAsync(URI.create(RestUtil.value(props, "WebSocketURL", "url")), new WebSocket.Listener() {
						public CompletionStage<?> onText(WebSocket w, CharSequence data, boolean last) {
							text.append(data);
							if (last) reply.complete(text.toString());
							w.request(1);
							return null;
						}
					}).get(timeout, TimeUnit.SECONDS);
			connectTime = System.currentTimeMillis() - start;
			if (message != null) {
				long sent = System.currentTimeMillis();
				ws.sendText(message, true);
				String answer = reply.get(timeout, TimeUnit.SECONDS);
				messageTime = System.currentTimeMillis() - sent;
				if (expect != null && !answer.contains(expect)) {
					failure = "am.webclient.websocket.response.mismatch";
					out.put("failedString", expect);
				}
			}
			ws.sendClose(WebSocket.NORMAL_CLOSURE, "").get(timeout, TimeUnit.SECONDS);
		} catch (Exception e) {
			Throwable t = e.getCause() != null ? e.getCause() : e;
			int code = t instanceof WebSocketHandshakeException ? 5402 : Util.getErrorCode(t);
			if (t instanceof WebSocketHandshakeException) {
				out.put("responseCode", String.valueOf(((WebSocketHandshakeException) t).getResponse().statusCode()));
			}
			out.put("errorCode", String.valueOf(code));
			failure = Util.getApmErrKey(code);
		}
		boolean up = failure == null;
		out.put("availability", up ? "1" : "0");
		if (!out.containsKey("errorCode")) out.put("errorCode", "0");
		if (!up) out.put("script_message", failure);
		out.put("ConnectionTime", String.valueOf(connectTime));
		out.put("MessageTime", String.valueOf(messageTime));
		out.put("xmlResponse", "<DC script_availability=\"" + (up ? 0 : 1) + "\" script_responsetime=\"" + (System.currentTimeMillis() - start)
				+ "\" ConnectionTime=\"" + connectTime + "\" MessageTime=\"" + messageTime + "\""
				+ (up ? "" : " script_message=\"" + failure + "\" custom_dc_error_message=\"" + failure + "\"") + "></DC>");
		return out;
	}

	public HashMap discover(Properties props) {
		return check(props);
	}

	public HashMap startDatacollection(Properties props) {
		return check(props);
	}
}
