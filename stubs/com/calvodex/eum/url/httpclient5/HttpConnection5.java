// Stand-in for the maker's EUM library (com.calvodex.eum): a connection to one REST API base URL (Apache HttpClient 5).
package com.calvodex.eum.url.httpclient5;

import java.net.URI;
import java.util.Properties;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.util.Timeout;

import com.calvodex.eum.url.httpclient.MultipartNVPair;
import com.calvodex.eum.url.httpclient.NVPair;
import com.calvodex.eum.url.httpclient.Response;

/**
 * A path that is not a full URL is taken relative to the base URL. Form elements of a post or
 * put are sent url-encoded, or as a JSON object when the Content-Type header says JSON.
 * Connection property "encodeRequestParams" (Boolean) false sends a get's query as given.
 */
public class HttpConnection5 {
	private final String baseUrl;
	private int soTimeout = 60;
	private String context = "default";
	private Properties connectionProperties = new Properties();
	private CloseableHttpClient client;

	public HttpConnection5(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setSOTimeOut(int seconds) {
		this.soTimeout = seconds;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setConnectionProperties(Properties props) {
		if (props != null) {
			this.connectionProperties = props;
		}
	}

	private CloseableHttpClient client() {
		if (client == null) {
			Timeout t = Timeout.ofSeconds(soTimeout);
			client = HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom().setResponseTimeout(t).setConnectionRequestTimeout(t).build()).build();
		}
		return client;
	}

	private String url(String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return baseUrl + path;
	}

	private Response send(HttpUriRequestBase req, NVPair[] headers) throws Exception {
		if (headers != null) {
			for (NVPair h : headers) {
				req.setHeader(h.getName(), h.getValue());
			}
		}
		try (CloseableHttpResponse r = client().execute(req)) {
			byte[] data = r.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(r.getEntity());
			return new Response(r.getCode(), data);
		}
	}

	private static boolean isJson(NVPair[] headers) {
		if (headers != null) {
			for (NVPair h : headers) {
				if ("Content-Type".equalsIgnoreCase(h.getName()) && String.valueOf(h.getValue()).contains("json")) {
					return true;
				}
			}
		}
		return false;
	}

	private static void body(HttpUriRequestBase req, NVPair[] form, NVPair[] headers) {
		if (form == null || form.length == 0) {
			return;
		}
		if (isJson(headers)) {
			org.json.JSONObject o = new org.json.JSONObject();
			for (NVPair p : form) {
				o.put(p.getName(), p.getValue());
			}
			req.setEntity(new StringEntity(o.toString(), ContentType.APPLICATION_JSON));
		} else {
			java.util.List<NameValuePair> list = new java.util.ArrayList<NameValuePair>();
			for (NVPair p : form) {
				list.add(new BasicNameValuePair(p.getName(), p.getValue()));
			}
			req.setEntity(new UrlEncodedFormEntity(list, java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	public Response Get(String path, String query, NVPair[] headers) throws Exception {
		String u = url(path);
		if (query != null && !query.isEmpty()) {
			boolean encode = !Boolean.FALSE.equals(connectionProperties.get("encodeRequestParams"));
			String q = encode ? query.replace(" ", "%20") : query;
			u += (u.indexOf('?') == -1 ? "?" : "&") + (q.startsWith("?") ? q.substring(1) : q);
		}
		return send(new HttpUriRequestBase("GET", URI.create(u)), headers);
	}

	public Response Post(String path, NVPair[] form, NVPair[] headers) throws Exception {
		HttpUriRequestBase req = new HttpUriRequestBase("POST", URI.create(url(path)));
		body(req, form, headers);
		return send(req, headers);
	}

	public Response PostMultipart(String path, NVPair[] form, MultipartNVPair[] parts, NVPair[] headers) throws Exception {
		HttpUriRequestBase req = new HttpUriRequestBase("POST", URI.create(url(path)));
		MultipartEntityBuilder mb = MultipartEntityBuilder.create();
		if (form != null) {
			for (NVPair p : form) {
				mb.addTextBody(p.getName(), p.getValue());
			}
		}
		for (MultipartNVPair p : parts) {
			mb.addBinaryBody(p.getName(), p.getFile(), p.getContentType() == null ? ContentType.APPLICATION_OCTET_STREAM : ContentType.parse(p.getContentType()), p.getFile().getName());
		}
		req.setEntity(mb.build());
		NVPair[] rest = headers;
		if (headers != null) {
			rest = java.util.Arrays.stream(headers).filter(h -> !"Content-Type".equalsIgnoreCase(h.getName())).toArray(NVPair[]::new);
		}
		return send(req, rest);
	}

	public Response Put(String path, NVPair[] form, NVPair[] headers) throws Exception {
		HttpUriRequestBase req = new HttpUriRequestBase("PUT", URI.create(url(path)));
		body(req, form, headers);
		return send(req, headers);
	}

	public Response Delete(String path, NVPair[] form, NVPair[] headers) throws Exception {
		HttpUriRequestBase req = new HttpUriRequestBase("DELETE", URI.create(url(path)));
		body(req, form, headers);
		return send(req, headers);
	}

	/** Closes the connections of the named context. */
	public void shutdown(String context) throws Exception {
		if (client != null && (context == null || context.equals(this.context))) {
			client.close();
			client = null;
		}
	}
}
