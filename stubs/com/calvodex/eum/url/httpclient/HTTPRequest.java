// Stand-in for the maker's EUM library (com.calvodex.eum): one HTTP(S) request, sent with Apache HttpClient 5.
package com.calvodex.eum.url.httpclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.NTCredentials;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.cookie.BasicClientCookie;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import org.apache.hc.client5.http.ssl.TrustAllStrategy;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpVersion;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.apache.hc.core5.util.Timeout;
import org.json.JSONObject;

import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.Util;
import com.google.common.collect.Multimap;

/**
 * The method codes are those of the callers: "G" get, "P" post, "U" put, "D" delete, "H" head,
 * and "J"/"X" a post of a JSON/XML payload. Certificates of monitored servers are not verified,
 * as a monitor checks reachability, not trust. Timeouts are in seconds (values from 1000 up: milliseconds).
 */
public class HTTPRequest {
	private String hostname;
	private int port;
	private boolean ssl;
	private String urlpath = "/";
	private String method = "G";
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();
	private String formString;
	private String jsonPayload;
	private String textPayload;
	private String fileContentType;
	private Multimap<String, File> files;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private Properties proxyProps;
	private int connectionTimeout = 30;
	private int readSocketTimeout = -1;
	private String responseType;
	private final Set<String> sensitiveNames = new HashSet<String>();
	private boolean urlResponseLevel = true;
	private boolean responseHeaderEnabled;
	private boolean encodedPostPayload = true;
	private boolean encodeQueryParams = true;
	private boolean webContentRequired = true;
	private String username;
	private String password;
	private String ntlmDomain;
	private List<Cookie> cookies;
	private String clientCertFile;
	private String clientCertPassword;
	private String[] sslProtocols;
	private String httpVersion;
	private String userAgent;
	private boolean followRedirects = true;

	public HTTPRequest(String hostname, int port, boolean ssl) {
		this.hostname = hostname;
		this.port = port;
		this.ssl = ssl;
	}

	public String getHostname() {
		return hostname;
	}

	public void setUrlpath(String urlpath) {
		this.urlpath = urlpath == null ? "/" : urlpath;
	}

	public void setConnectionTimeout(int seconds) {
		this.connectionTimeout = seconds;
	}

	public void setReadSocketTimeout(int seconds) {
		this.readSocketTimeout = seconds;
	}

	public void setFormSubmissionData(String method) {
		this.method = method == null ? "G" : method;
	}

	public void setFormSubmissionData(String method, Map params) {
		setFormSubmissionData(method);
		this.params.clear();
		if (params != null) {
			for (Object o : params.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				this.params.add(new BasicNameValuePair(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue())));
			}
		}
	}

	public void setFormSubmissionData(String method, Multimap params) {
		setFormSubmissionData(method);
		this.params.clear();
		if (params != null) {
			for (Object o : params.entries()) {
				Map.Entry e = (Map.Entry) o;
				this.params.add(new BasicNameValuePair(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue())));
			}
		}
	}

	public void setFormSubmissionData(String method, JSONObject json) {
		setFormSubmissionData(method);
		this.jsonPayload = json == null ? null : json.toString();
	}

	/** Form fields as an encoded "a=1&b=2" string: the query of a get, the body otherwise. */
	public void setFormSubmissionData(String method, String formData) {
		setFormSubmissionData(method);
		this.formString = formData;
	}

	/** A multipart body of form fields and files, each file sent as fileContentType. */
	public void setFormSubmissionData(String method, String fileContentType, Multimap<String, String> fields, Multimap<String, File> files) {
		setFormSubmissionData(method, fields);
		this.fileContentType = fileContentType;
		this.files = files;
	}

	/** A raw body, sent as the Content-Type header names (text/plain when none). */
	public void setTextPayload(String method, String text) {
		setFormSubmissionData(method);
		this.textPayload = text;
	}

	public void setHeaders(Map headers) {
		if (headers != null) {
			for (Object o : headers.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				this.headers.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
	}

	/** Proxy settings under the keys "host", "port", "username" and "password". */
	public void setProxyProps(Properties proxyProps) {
		this.proxyProps = proxyProps;
	}

	/** "J" asks for JSON, "X" for XML. */
	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public void setSensitiveHeaderNames(String[] names) {
		if (names != null) sensitiveNames.addAll(Arrays.asList(names));
	}

	public void setSensitiveParamNames(String[] names) {
		if (names != null) sensitiveNames.addAll(Arrays.asList(names));
	}

	/** true keeps the body of the response; false keeps only the code, headers and time. */
	public void setURLResponseLevel(boolean full) {
		this.urlResponseLevel = full;
	}

	public void enableResponseHeader(boolean enable) {
		this.responseHeaderEnabled = enable;
	}

	public void encodedPostPayload(boolean encoded) {
		this.encodedPostPayload = encoded;
	}

	public void enableQueryParamsEncode(boolean encode) {
		this.encodeQueryParams = encode;
	}

	public void isWebContentRequired(boolean required) {
		this.webContentRequired = required;
	}

	public void setAuthCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public void setNtlmDomain(String domain) {
		this.ntlmDomain = domain;
	}

	public void setCookies(List<Cookie> cookies) {
		this.cookies = cookies;
	}

	/** A PKCS#12 client certificate: the file and its password. */
	public void setClientCertDetails(String certFile, String certPassword) {
		this.clientCertFile = certFile;
		this.clientCertPassword = certPassword;
	}

	/** One protocol name or a comma-separated list, e.g. "TLSv1.2". */
	public void setSslProtocols(String protocols) {
		this.sslProtocols = protocols == null || protocols.trim().isEmpty() ? null : protocols.trim().split("\\s*,\\s*");
	}

	public void setHTTPProtocolVersion(String version) {
		this.httpVersion = version;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setFollowRedirects(boolean follow) {
		this.followRedirects = follow;
	}

	public String getUrl() {
		String path = urlpath.startsWith("/") || urlpath.isEmpty() ? urlpath : "/" + urlpath;
		StringBuilder sb = new StringBuilder(ssl ? "https://" : "http://").append(Util.getLiteralAddress(hostname));
		if (port > 0) {
			sb.append(':').append(port);
		}
		return sb.append(path).toString();
	}

	private String methodName() {
		String m = method.toUpperCase();
		switch (m) {
		case "G": return "GET";
		case "P": case "J": case "X": case "T": return "POST";
		case "U": return "PUT";
		case "D": return "DELETE";
		case "H": return "HEAD";
		case "O": return "OPTIONS";
		default: return m;
		}
	}

	private String encodedParams() {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			if (sb.length() > 0) sb.append('&');
			if (encodeQueryParams) {
				sb.append(URLEncoder.encode(p.getName(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
			} else {
				sb.append(p.getName()).append('=').append(p.getValue());
			}
		}
		return sb.toString();
	}

	private HttpEntity body(String name) {
		String type = headers.get("Content-Type");
		if (files != null) {
			MultipartEntityBuilder mb = MultipartEntityBuilder.create();
			for (NameValuePair p : params) {
				mb.addTextBody(p.getName(), p.getValue());
			}
			ContentType ct = fileContentType == null ? ContentType.APPLICATION_OCTET_STREAM : ContentType.parse(fileContentType);
			for (Map.Entry<String, File> f : files.entries()) {
				mb.addBinaryBody(f.getKey(), f.getValue(), ct, f.getValue().getName());
			}
			return mb.build();
		}
		if (textPayload != null) {
			String def = "J".equalsIgnoreCase(method) ? "application/json" : "X".equalsIgnoreCase(method) ? "application/xml" : "text/plain";
			return new StringEntity(textPayload, ContentType.parse(type != null ? type : def).withCharset(StandardCharsets.UTF_8));
		}
		if (jsonPayload != null) {
			return new StringEntity(jsonPayload, ContentType.APPLICATION_JSON);
		}
		if (formString != null && !"GET".equals(name)) {
			return new StringEntity(formString, ContentType.APPLICATION_FORM_URLENCODED);
		}
		if (!params.isEmpty() && !"GET".equals(name) && !"DELETE".equals(name) && !"HEAD".equals(name)) {
			if (encodedPostPayload) {
				return new UrlEncodedFormEntity(params, StandardCharsets.UTF_8);
			}
			return new StringEntity(encodedParams(), ContentType.APPLICATION_FORM_URLENCODED);
		}
		return null;
	}

	private SSLContext sslContext() throws Exception {
		SSLContextBuilder b = SSLContextBuilder.create().loadTrustMaterial(TrustAllStrategy.INSTANCE);
		if (clientCertFile != null) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			char[] pw = clientCertPassword == null ? new char[0] : clientCertPassword.toCharArray();
			try (InputStream in = new FileInputStream(clientCertFile)) {
				ks.load(in, pw);
			}
			b.loadKeyMaterial(ks, pw);
		}
		return b.build();
	}

	/** Callers give timeouts in seconds or, for values from 1000 up, in milliseconds. */
	private static Timeout timeout(int value) {
		return value >= 1000 ? Timeout.ofMilliseconds(value) : Timeout.ofSeconds(value);
	}

	/** Sends the request and measures the answer; a failure is reported in the response, never thrown. */
	public HTTPResponse execute() {
		HTTPResponse rsp = new HTTPResponse();
		String name = methodName();
		String url = getUrl();
		String query = "GET".equals(name) || "DELETE".equals(name) || "HEAD".equals(name)
				? (formString != null ? formString : (params.isEmpty() ? null : encodedParams())) : null;
		if (query != null && !query.isEmpty()) {
			url += (url.indexOf('?') == -1 ? "?" : "&") + query;
		}
		long start = System.nanoTime();
		try {
			Timeout connect = timeout(connectionTimeout > 0 ? connectionTimeout : 30);
			Timeout read = readSocketTimeout > 0 ? timeout(readSocketTimeout) : connect;
			SSLConnectionSocketFactoryBuilder sf = SSLConnectionSocketFactoryBuilder.create()
					.setSslContext(sslContext()).setHostnameVerifier(NoopHostnameVerifier.INSTANCE);
			if (sslProtocols != null) {
				sf.setTlsVersions(sslProtocols);
			}
			BasicCredentialsProvider creds = new BasicCredentialsProvider();
			if (username != null && !username.isEmpty()) {
				char[] pw = password == null ? new char[0] : password.toCharArray();
				creds.setCredentials(new AuthScope(null, -1), ntlmDomain != null
						? new NTCredentials(username, pw, null, ntlmDomain) : new UsernamePasswordCredentials(username, pw));
			}
			RequestConfig.Builder rc = RequestConfig.custom().setRedirectsEnabled(followRedirects).setResponseTimeout(read);
			if (proxyProps != null && proxyProps.getProperty("host") != null && !proxyProps.getProperty("host").isEmpty()) {
				HttpHost proxy = new HttpHost(proxyProps.getProperty("host"), Integer.parseInt(proxyProps.getProperty("port", "80").trim()));
				rc.setProxy(proxy);
				String pu = proxyProps.getProperty("username");
				if (pu != null && !pu.isEmpty()) {
					creds.setCredentials(new AuthScope(proxy), new UsernamePasswordCredentials(pu, proxyProps.getProperty("password", "").toCharArray()));
				}
			}
			BasicCookieStore store = new BasicCookieStore();
			if (cookies != null) {
				for (Cookie c : cookies) {
					BasicClientCookie bc = new BasicClientCookie(c.getName(), c.getValue());
					bc.setDomain(c.getDomain() != null ? c.getDomain() : hostname);
					bc.setPath(c.getPath() != null ? c.getPath() : "/");
					bc.setAttribute("domain", bc.getDomain());
					store.addCookie(bc);
				}
			}
			try (CloseableHttpClient client = HttpClients.custom()
					.setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create()
							.setSSLSocketFactory(sf.build())
							.setDefaultConnectionConfig(ConnectionConfig.custom().setConnectTimeout(connect).setSocketTimeout(read).build())
							.build())
					.setDefaultCredentialsProvider(creds).setDefaultCookieStore(store)
					.setDefaultRequestConfig(rc.build()).disableAutomaticRetries().build()) {
				HttpUriRequestBase req = new HttpUriRequestBase(name, java.net.URI.create(url));
				if ("HTTP/1.0".equalsIgnoreCase(httpVersion)) {
					req.setVersion(HttpVersion.HTTP_1_0);
				}
				for (Map.Entry<String, String> h : headers.entrySet()) {
					req.setHeader(h.getKey(), h.getValue());
				}
				if (userAgent != null && !headers.containsKey("User-Agent")) {
					req.setHeader("User-Agent", userAgent);
				}
				if (responseType != null && !headers.containsKey("Accept")) {
					if ("J".equalsIgnoreCase(responseType)) req.setHeader("Accept", "application/json");
					else if ("X".equalsIgnoreCase(responseType)) req.setHeader("Accept", "application/xml, text/xml");
				}
				HttpEntity entity = body(name);
				if (entity != null) {
					req.setEntity(entity);
				}
				HttpClientContext ctx = HttpClientContext.create();
				try (CloseableHttpResponse r = client.execute(req, ctx)) {
					rsp.firstbytetime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
					rsp.responseCode = r.getCode();
					StringBuilder hs = new StringBuilder();
					for (Header h : r.getHeaders()) {
						String prev = rsp.headerList.getProperty(h.getName());
						rsp.headerList.setProperty(h.getName(), prev == null ? h.getValue() : prev + ", " + h.getValue());
						hs.append(h.getName()).append(": ").append(h.getValue()).append('\n');
					}
					rsp.responseHeaders = hs.toString();
					byte[] data = r.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(r.getEntity());
					rsp.data = urlResponseLevel || webContentRequired ? data : new byte[0];
				}
				for (org.apache.hc.client5.http.cookie.Cookie c : store.getCookies()) {
					rsp.cookies.add(new Cookie(c.getName(), c.getValue(), c.getDomain(), c.getPath()));
				}
			}
		} catch (Exception e) {
			rsp.errorCode = Util.getErrorCode(e);
			rsp.error = Util.getApmErrKey(rsp.errorCode);
			Throwable root = e;
			while (root.getCause() != null && root.getCause() != root) {
				root = root.getCause();
			}
			String message = root.getMessage() != null ? root.getMessage() : root.toString();
			int failed = message.startsWith("Connect to ") ? message.lastIndexOf(" failed: ") : -1;
			// HttpClient words a failed connect "Connect to <url> failed: <socket message>"; the socket's message is kept
			rsp.errorMsg = failed >= 0 ? message.substring(failed + 9) : message;
			EUMLog.log("HTTPRequest : " + name + " " + mask(url) + " failed : " + rsp.errorMsg);
		}
		rsp.responsetime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
		return rsp;
	}

	/** The URL with the values of sensitive parameters hidden, for the log. */
	private String mask(String url) {
		String out = url;
		for (String s : sensitiveNames) {
			out = out.replaceAll("([?&]" + java.util.regex.Pattern.quote(s) + "=)[^&]*", "$1*****");
		}
		return out;
	}
}
