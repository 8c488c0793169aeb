package com.calvodex.apm.pns;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ProxyUtil;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebToken;
import com.google.api.client.util.PemReader;
import com.google.api.client.util.SecurityUtils;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * OAuth access token for Firebase Cloud Messaging from the FCM service account: a JWT signed
 * (RS256) with the account's private key is exchanged at Google's token endpoint
 * (JWT bearer grant).
 */
public class FCMJwtTokenProvider
{
	private static final String TOKEN_HOST = "oauth2.googleapis.com";
	private static final String TOKEN_URL = "https://" + TOKEN_HOST + "/token";
	private static final String FCM_SCOPE = "https://www.googleapis.com/auth/firebase.messaging";
	private static final String JWT_BEARER_GRANT = "urn:ietf:params:oauth:grant-type:jwt-bearer";
	/**
	 * Lifetime of the signed assertion in seconds: exp is iat plus this, so iat 1700000000 gives
	 * exp 1700003600.
	 */
	private static final long TOKEN_LIFETIME_SECONDS = 3600L;

	/**
	 * The token endpoint's answer (access_token, expires_in, token_type).
	 * @param privateKeyPem the account's PKCS#8 private key in PEM form; "\n" escapes are taken as line breaks
	 */
	public static JSONObject fetchAccessToken(String clientEmail, String keyId, String privateKeyPem) throws Exception
	{
		// JWT times are whole seconds since the epoch, so the millisecond clock is divided by
		// 1000.
		String assertion = createSignedJwt(clientEmail, keyId, privateKeyPem, System.currentTimeMillis() / 1000);
		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type", JWT_BEARER_GRANT);
		params.put("assertion", assertion);
		// The grant is posted form-encoded. With the client library's defaults a non-2xx answer
		// throws HttpResponseException, so no error JSON is ever parsed below.
		String response = getTransport().createRequestFactory()
				.buildPostRequest(new GenericUrl(TOKEN_URL), new UrlEncodedContent(params))
				.execute().parseAsString();
		AMLog.debug("PNS :: FCM access token fetched for " + clientEmail);
		return new JSONObject(response);
	}

	/**
	 * Package-private and given the time as a parameter, so a signature can be built for a fixed
	 * instant.
	 */
	static String createSignedJwt(String clientEmail, String keyId, String privateKeyPem, long nowSeconds) throws Exception
	{
		JsonWebSignature.Header header = new JsonWebSignature.Header();
		header.setAlgorithm("RS256");
		header.setType("JWT");
		header.setKeyId(keyId);
		JsonWebToken.Payload payload = new JsonWebToken.Payload();
		payload.setIssuer(clientEmail);
		// The audience is the token endpoint the assertion is posted to.
		payload.setAudience(TOKEN_URL);
		payload.setIssuedAtTimeSeconds(nowSeconds);
		payload.setExpirationTimeSeconds(nowSeconds + TOKEN_LIFETIME_SECONDS);
		payload.set("scope", FCM_SCOPE);
		return JsonWebSignature.signUsingRsaSha256(readPrivateKey(privateKeyPem), GsonFactory.getDefaultInstance(), header, payload);
	}

	private static PrivateKey readPrivateKey(String privateKeyPem) throws Exception
	{
		// Keys copied from service account JSON often hold literal backslash-n pairs. They become
		// real line breaks so the BEGIN and END lines are found. Only the first PRIVATE KEY
		// section is read.
		PemReader.Section section = PemReader.readFirstSectionAndClose(new StringReader(privateKeyPem.replace("\\n", "\n")), "PRIVATE KEY");
		if (section == null)
		{
			throw new IllegalArgumentException("No PRIVATE KEY section in the FCM key");
		}
		// Only PKCS#8 keys decode here; a section titled RSA PRIVATE KEY has a different label and
		// fails the check above.
		return SecurityUtils.getRsaKeyFactory().generatePrivate(new PKCS8EncodedKeySpec(section.getBase64DecodedBytes()));
	}

	private static HttpTransport getTransport()
	{
		NetHttpTransport.Builder builder = new NetHttpTransport.Builder();
		if (ProxyUtil.isProxyRequired(TOKEN_HOST))
		{
			Properties proxyProps = ProxyUtil.getProxyProps();
			// A missing or non-numeric port property throws NumberFormatException out of
			// fetchAccessToken.
			builder.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyProps.getProperty("host"), Integer.parseInt(proxyProps.getProperty("port")))));
		}
		// A new transport is built for every token request.
		return builder.build();
	}
}
