/*
 * Sends one HTTP request through an OpManagerHTTPClient and wraps the reply in an
 * OpManagerResponse. A caller builds it from a base URI and picks a verb. It may then add query,
 * form or multipart parameters, an entity, headers, a content type, basic credentials and a
 * timeout in seconds before calling execute. Each setter only stores state and returns the
 * builder, so nothing is checked until execute. That call assembles the URI, request, auth context
 * and headers, sends the request, reads at most 5242880 characters and closes the response.
 * Failures while building, sending or reading are logged with the base URI and rethrown as a
 * TPIException carrying a code.
 */
package com.adventnet.me.opmanager.service.tpiservice.httpclient;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;

public class HttpMethodBuilder {

	private URI baseuri;
	private String baseAuthUserName;
	private String baseAuthPassword;
	private String baseAuthHeader;
	private HTTPMethodType methodType;
	/**
	 * Set to true only when the String constructor cannot parse its argument; otherwise it stays
	 * null.
	 */
	private Boolean invalidURI;
	/**
	 * Null until a basic-auth setter runs; execute treats null the same as false.
	 */
	private Boolean scopedAuth;
	private List<NameValuePair> queryParams;
	private List<NameValuePair> postParams;
	private List<NameValuePair> multiParams;
	private Header[] defaultHeaders;
	private OpManagerHTTPClient opManagerHTTPClient;
	/**
	 * Request body for POST, PUT and PATCH, used only when postParams is null; once it is set,
	 * setMultipartParams refuses to run.
	 */
	private HttpEntity httpEntity;
	private String contentType;
	/**
	 * The response fields below are filled by execute and kept on the builder. If a reused builder
	 * gets a response with no entity or status line, it still holds the values from the earlier
	 * call.
	 */
	private StatusLine statusLine;
	private String content;
	private Header contentEncoding;
	private Long contentLength;
	private Header responsecontentType;

	/**
	 * Shared base for both configs: best-match cookies, Expect: 100-continue, stale connection
	 * checks, NTLM then Digest preferred at the target, and Basic preferred at a proxy.
	 */
	private RequestConfig defaultRequestConfig = RequestConfig.custom()
                .setCookieSpec(CookieSpecs.BEST_MATCH)
                .setExpectContinueEnabled(true)
                .setStaleConnectionCheckEnabled(true)
                .setTargetPreferredAuthSchemes(Arrays.asList("NTLM", "Digest"))
                .setProxyPreferredAuthSchemes(Arrays.asList("Basic"))
                .build();

    /**
     * Config that execute attaches to requests: 100000 ms (100 s) each for socket, connect and
     * pool-lease timeouts, until setTimeout replaces it.
     */
    private RequestConfig requestConfig = RequestConfig.copy(defaultRequestConfig)
                .setSocketTimeout(100000)
                .setConnectTimeout(100000)
                .setConnectionRequestTimeout(100000)
                .build(); 
	
	/**
	 * If parsing fails, the message is logged, invalidURI is set and baseuri stays null.
	 */
	public HttpMethodBuilder(OpManagerHTTPClient httpClient, String uri) {

		this.opManagerHTTPClient = httpClient;
		try{
			this.baseuri = new URI(uri);
		}catch(Exception ex){
			invalidURI = true;
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
		}
	}

	public HttpMethodBuilder(OpManagerHTTPClient httpClient, URI uri) {

		this.opManagerHTTPClient = httpClient;
		this.baseuri = uri;
	}

	/**
	 * Takes seconds: setTimeout(30) gives 30000 ms for all three timeouts. It rebuilds from
	 * defaultRequestConfig, so only the timeouts differ from the defaults.
	 */
	public HttpMethodBuilder setTimeout(int to){
		
		int timeout=to*1000;
		 requestConfig = RequestConfig.copy(defaultRequestConfig)
                .setSocketTimeout(timeout)
                .setConnectTimeout(timeout)
                .setConnectionRequestTimeout(timeout)
                .build();
		return this;
	}
	
	/**
	 * Turns each pair into a UTF-8 text part of a multipart body and stores that body as the
	 * entity. It throws with the common code if an entity already exists, so call it once and
	 * never after setEntity. The body is sent only by POST, PUT or PATCH when no postParams are
	 * set.
	 */
	public HttpMethodBuilder setMultipartParams(List<NameValuePair> nameValuePairs) throws TPIException{
		
		if(httpEntity != null)
			throw new TPIException("Entity has already been set", TPIConstants.TPI_COMMON_ERROR_CODE);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (NameValuePair iter : nameValuePairs) {
			builder.addTextBody(iter.getName(),  iter.getValue(), ContentType.MULTIPART_FORM_DATA.withCharset("UTF-8"));
		}
		HttpEntity multipart = builder.build();
		setEntity(multipart);
		this.multiParams = nameValuePairs;
		
		return this;
	}
	
	public HttpMethodBuilder createGet() {

		this.methodType = HTTPMethodType.GET;
		return this;
	}

	public HttpMethodBuilder createPost() {

		this.methodType = HTTPMethodType.POST;
		return this;
	}

	public HttpMethodBuilder createPut() {

		this.methodType = HTTPMethodType.PUT;
		return this;
	}
	
	public HttpMethodBuilder createDelete() {

		this.methodType = HTTPMethodType.DELETE;
		return this;
	}

	public HttpMethodBuilder createPatch() {

		this.methodType = HTTPMethodType.PATCH;
		return this;
	}

	public HttpMethodBuilder createHead() {

		this.methodType = HTTPMethodType.HEAD;
		return this;
	}
	
	public HttpMethodBuilder setMethodType(HTTPMethodType type) {

		this.methodType = type;
		return this;
	}

	public HttpMethodBuilder setQueryParams(List<NameValuePair> nameValuePairs) {

		this.queryParams = nameValuePairs;
		return this;
	}

	/**
	 * Form parameters take precedence over any entity for POST, PUT and PATCH and are sent
	 * URL-encoded as UTF-8.
	 */
	public HttpMethodBuilder setPostParams(List<NameValuePair> nameValuePairs) {

		this.postParams = nameValuePairs;
		return this;
	}

	public HttpMethodBuilder setBasicAuth(String userName, String password) {

		this.baseAuthUserName = userName;
		this.baseAuthPassword = password;
		// Unscoped auth is kept to the base URI's host on any port, so a redirect to another
		// host is not offered the credentials.
		this.scopedAuth = false;
		return this;
	}

	/**
	 * Credentials are scoped to the base URI's host and port. When the URI has no explicit port,
	 * getPort returns -1, which AuthScope treats as any port.
	 */
	public HttpMethodBuilder setScopedBasicAuth(String userName, String password) {

		this.baseAuthUserName = userName;
		this.baseAuthPassword = password;
		this.scopedAuth = true;
		return this;
	}

	public HttpMethodBuilder setHeaders(Header[] headersList) {

		this.defaultHeaders = headersList;
		return this;
	}

	public HttpMethodBuilder setEntity(HttpEntity httpEntity) {

		this.httpEntity = httpEntity;
		return this;
	}

	/**
	 * An explicit type is added as a header after setHeaders is applied, and it also stops POST
	 * from adding its own Content-Type.
	 */
	public HttpMethodBuilder setContentType(String contentType){

		this.contentType = contentType;
		return this;
	}

	/**
	 * A method type must be set first: a null methodType makes the switch throw, and the general
	 * catch reports that as connection_err with the common code.
	 */
	public OpManagerResponse execute() throws TPIException {

		OpManagerResponse responseObj = null;
		CloseableHttpResponse httpResponse = null;
		try {
			URIBuilder uriBuilder = new URIBuilder(baseuri);
			HttpClientContext context = HttpClientContext.create();
			if (queryParams != null) {
				// setParameters replaces any query already in the base URI: with base /api?x=1 and
				// params [a=2], the request goes to /api?a=2.
				uriBuilder.setParameters(queryParams);
			}
			URI newUri = uriBuilder.build();
			HttpUriRequest uriRequest = null;

			// Build the http request
			switch (methodType) {


			case GET:

				HttpGet httpGet = new HttpGet(newUri);
				httpGet.setConfig(requestConfig);
				uriRequest = httpGet;
				break;
			case HEAD:

				HttpHead httpHead = new HttpHead(newUri);
				httpHead.setConfig(requestConfig);
				uriRequest = httpHead;
				break;
			case POST:

				HttpPost httpPost = new HttpPost(newUri);
				
				// Form params win over an entity. The urlencoded Content-Type is added only when
				// no explicit contentType will be added later, which avoids sending two
				// Content-Type headers.
				if (postParams != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
					httpPost.setConfig(requestConfig);
					if (contentType == null) {
						httpPost.addHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
					}
					uriRequest = httpPost;
				}
				else if(httpEntity != null) {
					httpPost.setEntity(httpEntity);
					httpPost.setConfig(requestConfig);
					if (contentType == null && httpEntity.getContentType() == null) {
						// Added only when the entity carries no type of its own; this header has
						// no boundary.
						httpPost.addHeader("Content-Type", ContentType.MULTIPART_FORM_DATA.getMimeType());
					}
					uriRequest = httpPost;
				}
				else{
					// With neither form params nor an entity, POST is sent with no body.
					httpPost.setConfig(requestConfig);
					uriRequest = httpPost;
				}

				break;

			case PUT:

				HttpPut httpPut = new HttpPut(newUri);
				// Unlike POST, PUT and PATCH add no Content-Type of their own. They get
				// requestConfig only when they carry a body; without one, the client's own config
				// applies.
				if (postParams != null) {
					httpPut.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
					httpPut.setConfig(requestConfig);
				}
				else if(httpEntity != null) {
					httpPut.setEntity(httpEntity);
					httpPut.setConfig(requestConfig);
				}
				uriRequest = httpPut;
				break;

			case PATCH:

				HttpPatch httpPatch = new HttpPatch(newUri);
				if (postParams != null) {
					httpPatch.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
					httpPatch.setConfig(requestConfig);
				}
				else if(httpEntity != null) {
					httpPatch.setEntity(httpEntity);
					httpPatch.setConfig(requestConfig);
				}
				uriRequest = httpPatch;
				break;
			
			case DELETE:

				// DELETE is sent with no body and no requestConfig, so the client's own timeouts
				// apply.
				HttpDelete httpDelete = new HttpDelete(newUri);
				uriRequest = httpDelete;
				break;

			default:
				// Matches no current constant, since each of the six has its own case.
				uriRequest = new HttpGet(newUri);
				break;

			}
			
			// Setting authentication if present
			if (baseAuthUserName != null) {
				// Caching a BasicScheme for this host makes the client send the Basic header on
				// the first request instead of waiting for a 401 challenge. With no explicit port,
				// getPort is -1 and HttpHost falls back to the scheme default.
				HttpHost targetHost = new HttpHost(baseuri.getHost(), baseuri.getPort(), baseuri.getScheme());
				CredentialsProvider credsProvider = new BasicCredentialsProvider();
				if (scopedAuth != null && scopedAuth) {
					credsProvider.setCredentials(new AuthScope(baseuri.getHost(),baseuri.getPort()), new UsernamePasswordCredentials(baseAuthUserName, baseAuthPassword));
				} else {
					credsProvider.setCredentials(new AuthScope(baseuri.getHost(), AuthScope.ANY_PORT), new UsernamePasswordCredentials(baseAuthUserName, baseAuthPassword));
				}
				context.setCredentialsProvider(credsProvider);
				AuthCache authCache = new BasicAuthCache();

				authCache.put(targetHost, new BasicScheme());
				context.setAuthCache(authCache);
			}
			if (defaultHeaders != null) {
				// setHeaders overwrites every header already on the request, including the
				// Content-Type added in the POST branch. contentType is added afterwards, so it
				// survives.
				uriRequest.setHeaders(defaultHeaders);
			}
			if (contentType != null) {
				uriRequest.addHeader("Content-Type",contentType);
			}

			httpResponse = opManagerHTTPClient.getHttpClient().execute(uriRequest,context);
			if (httpResponse.getEntity() != null) {
				HttpEntity responseEntity = httpResponse.getEntity();
				long reportedLength = responseEntity.getContentLength();
				// A declared length above 5242880 (5 × 1024 × 1024) aborts the connection before
				// any read and fails with code 8003. An unknown length is reported as -1, so it
				// passes this check and is enforced by the bounded read instead.
				if (reportedLength > 5242880L) { // 5MB
					uriRequest.abort();
					throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("response_size_exceeded"), 8003);
				}
				this.content = readBoundedEntity(responseEntity, uriRequest);
				this.contentEncoding = responseEntity.getContentEncoding();
				this.contentLength = responseEntity.getContentLength(); // Same as reportedLength
				this.responsecontentType = responseEntity.getContentType();
			}

			if (httpResponse.getStatusLine() != null) {
				statusLine = httpResponse.getStatusLine();
			} 


			// statusLine stays null here if neither this response nor an earlier call on this
			// builder supplied one.
			responseObj = new OpManagerResponse(statusLine, content, contentEncoding, contentLength, responsecontentType);            



		} catch (SSLException ssl) {
			// SSLException is a subclass of IOException, so this catch must stay above the
			// IOException one for code 6001 to be used.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ssl.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(baseuri.toString());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("SSL_Exception") + ssl.getMessage(), 6001);

		} catch (IOException e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(baseuri.toString());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("IO_Exception") + e.getMessage(), TPIConstants.TPI_CONN_ERROR_CODE);

		} catch (URISyntaxException ex) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(baseuri.toString());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("URISyntax_Exception"), TPIConstants.TPI_URISYNTAX_ERROR_CODE);
		} catch (TPIException tpiEx) {
            // Rethrown unchanged so size-limit errors keep code 8003 instead of falling into the
            // general catch below.
            throw tpiEx;
        } catch (Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(String.valueOf(baseuri));
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"), TPIConstants.TPI_COMMON_ERROR_CODE);
		} finally {
			// A failure while closing is only logged; it does not replace the result or an
			// exception already being thrown.
			try {
				if (httpResponse != null) {
					httpResponse.close();
				}
			} catch (IOException e) {

				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
				    .severe(e.getMessage());

			}
		}
		return responseObj;
	}

    /**
     * Always decodes the body as UTF-8 and counts characters, not bytes, against the limit. Text
     * of exactly 5242880 characters fits, since 1280 full reads of 4096 reach the limit; any
     * further character aborts the request with code 8003. Both streams are closed on return or
     * failure.
     */
    private static String readBoundedEntity(HttpEntity entity, HttpUriRequest uriRequest)
            throws IOException, TPIException {
        try (InputStream inputStream = entity.getContent();
             InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            long maxSize = 5L * 1024 * 1024; // 5MB limit
            // Presized to the declared length, capped at the limit; an unknown length of -1
            // becomes a capacity of 0.
            StringBuilder sb = new StringBuilder(Math.min((int) Math.max(entity.getContentLength(), 0L), (int) maxSize));
            char[] charBuffer = new char[4096];  // Read 4096 chars at a time
            int charsRead;
            long totalRead = 0;
            while ((charsRead = reader.read(charBuffer)) != -1) {
                // Checked before appending, so the buffer never grows past the limit.
                if (totalRead + charsRead > maxSize) {
                    uriRequest.abort();
                    throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("response_size_exceeded"), 8003);
                }
                totalRead += charsRead;
                sb.append(charBuffer, 0, charsRead);
            }
            return sb.toString();
        }
    }
}
