/*
 * Posts monitoring metrics as JSON to a LAMA REST API and handles bearer-token login for it.
 * authLogin sends the member id, login id and an AES-encrypted password, then stores the returned
 * token in a static cache that is reused for 24 hours. Each of the three send methods gets a token
 * through getToken, opens a connection through getConnection (direct or via the configured proxy),
 * and posts the body. On a non-200 reply, the send methods read responseDesc to decide whether to
 * resend with a corrected sequenceId or a fresh token. Results come back as "success" or an error
 * text, and the last status, LAMA code and description stay in instance fields for callers.
 */
package com.me.apm.integrations.lama;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.common.api.v3.model.APMLamaIntegrationModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class LamaApiServices {

	/**
	 * Base address that each path constant is appended to; the two-argument constructor replaces
	 * it when the model's URL is non-null.
	 */
	private String lama_url = "https://lama.nseindia.com";
	private static final String LOGIN_URL="/api/V1/auth/login";
	private static final String LOGOUT_URL="/api/V1/auth/logout";
	private static final String APPLICATION_URL="/api/V1/metrics/application";
	private static final String DATABASE_URL="/api/V1/metrics/database";
	private static final String SERVER_URL="/api/V1/metrics/hardware";

	/**
	 * Static, so every instance shares it; storeToken and getToken only use the key "token", so it
	 * holds at most one entry.
	 */
	private static Map<String, TokenInfo> tokenCache = new HashMap<String, TokenInfo>();

	public static final String SUCCESS = "success";
	public static final String FAILURE = "failure";
	/**
	 * Set from responseDesc on both 200 and error replies, so after a successful push it holds the
	 * server's description rather than an empty string.
	 */
	private String errorMessage = "";
	/**
	 * Last login failure text; the send methods append it to their messages when no token can be
	 * obtained.
	 */
	private String authLoginError="";
	/**
	 * Milliseconds, used for both the connect and the read timeout of every request; the default
	 * is 20 s.
	 */
	private int timeout = 20 * 1000;
	/**
	 * Upper bound of 300000 ms, that is 5 minutes, applied by setTimeout and by the constructor.
	 */
	private static final int MAX_TIMEOUT = 300 * 1000;

	/**
	 * HTTP status of the most recent send, kept as text; authLogin uses a local variable of the
	 * same name and leaves this field unchanged.
	 */
	private String responseCode = "";
	/**
	 * The LAMA-specific responseCode taken from the JSON reply, separate from the HTTP status
	 * above.
	 */
	private String lamaErrorCode= "";
	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getLamaErrorCode() {
		return lamaErrorCode;
	}

	public void setLamaErrorCode(String lamaErrorCode) {
		this.lamaErrorCode = lamaErrorCode;
	}

	/**
	 * Only the two-argument constructor sets this; authLogin reads the member id, user name,
	 * password and secret key from it.
	 */
	private APMLamaIntegrationModel lamaAuthentication;

	public LamaApiServices() {}

	public int getTimeout()
	{
		return this.timeout;
	}

	/**
	 * Takes seconds and stores milliseconds capped at MAX_TIMEOUT: 30 becomes 30000, while 600
	 * becomes 600000 and is capped to 300000.
	 */
	public void setTimeout(int configuredTimeout)
	{
   		int timeoutInMs = configuredTimeout * 1000;
   		this.timeout = Math.min(timeoutInMs, MAX_TIMEOUT);
   	}


	public String getLama_url() {
		return lama_url;
	}

	public void setLama_url(String lama_url) {
		this.lama_url = lama_url;
	}

	/**
	 * Copies the URL and timeout from the model; a timeout of zero or less keeps the 20 s default,
	 * and any other value is converted from seconds and capped like setTimeout.
	 */
	public LamaApiServices(APMLamaIntegrationModel lamaAuth,int exchangeId)
	{
		lamaAuthentication = lamaAuth ;
		if(lamaAuth.getUrl() != null)
		{
			lama_url= lamaAuth.getUrl();
		}
		if(lamaAuth.getTimeout() > 0)
		{
			this.timeout = Math.min((lamaAuth.getTimeout() * 1000), MAX_TIMEOUT);
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Returns SUCCESS only when a token longer than one character was received and cached; every
	 * other outcome returns the authLoginError text.
	 */
	public String authLogin() {

		HttpURLConnection connection = null;
		String token = null;
		try 
		{
			connection = getConnection(lama_url+LOGIN_URL);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.addRequestProperty("User-Agent", "LAMAAPI/1.0.0");
			// An empty Accept-Encoding asks for an uncompressed body, which this method reads as
			// plain UTF-8; getHttpErrorMessage still checks error bodies for gzip.
			connection.setRequestProperty("Accept-Encoding", "");

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", lamaAuthentication.getMemberId());
			jsonObject.put("loginId", lamaAuthentication.getUserName());


			try {
				// If encryption fails (for example because the key is not valid Base64 or has the
				// wrong AES length), the method returns a localized error without contacting the
				// server, and the finally block still disconnects.
				String password = encryptPassword(lamaAuthentication.getPassword(), lamaAuthentication.getSecretKey());
				jsonObject.put("password", password);

			} catch (Exception e) {
				e.printStackTrace();
				authLoginError = FormatUtil.getString("am.webclient.lama.api.error.code.lama_integration_authentication_failure");
				return authLoginError;
			}

			// Closing the output stream finishes the request body before getResponseCode sends it
			// and waits for the reply.
			try (OutputStream outputStream = connection.getOutputStream()) {
				byte[] requestBodyBytes = jsonObject.toString().getBytes("UTF-8");
				outputStream.write(requestBodyBytes);
			}

			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				StringBuilder responseStrBuilder = new StringBuilder();
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
					String line;
					while ((line = reader.readLine()) != null) {
						responseStrBuilder.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				String responseBody = responseStrBuilder.toString();
				// The body carries the bearer token, so only its size is logged
				AMLog.logLama("LamaApiServices :: authLogin :: Response body length: " + responseBody.length());
				if (responseBody != null && !responseBody.isEmpty()) {
					JSONObject jObject = new JSONObject(responseBody);
					// getString throws JSONException when "token" is absent; the outer catch turns
					// that into the error text.
					token = jObject.getString("token");
					if(token != null && !token.isEmpty()) {
						// Caching with the current time starts the 24-hour window that hasExpired
						// checks.
						storeToken(token, System.currentTimeMillis());
					} else {
						String responseDesc = jObject.getString("responseDesc");
						authLoginError="Token is not generated :: "+responseDesc;
					}
				}
			} else {
				// The error body must be JSON with a responseDesc. The password lock-out reply is
				// replaced by a localized message that names the user name and member id.
				authLoginError = getHttpErrorMessage(connection);
				JSONObject jObject = new JSONObject(authLoginError);
				AMLog.logLama("LamaApiServices :: authLogin :: Response body: " + authLoginError);
				authLoginError = jObject.getString("responseDesc");
				if(authLoginError.contains("Password attempt Limit Exceeded")) {
					String[] errorDetails = new String[]{lamaAuthentication.getUserName(), lamaAuthentication.getMemberId()};
					authLoginError= FormatUtil.getString("am.mail.content.lamainteg.password.limit.exceeded",errorDetails);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.logLama("LamaApiServices :: authLogin :: Exception: " + e.getMessage());
			authLoginError = e.getMessage();
			// Read timeouts get a readable explanation; other exceptions keep their raw message.
			if(e.getMessage().contains("Read timed out")) {
				authLoginError="The token could not be generated. This may be due to slow server response or connectivity issues. Please check the accessibility of the URL";
			}

		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (token != null && token.length() > 1) {
			return SUCCESS;
		} 
		return authLoginError;
	}

	/**
	 * Posts an application metrics payload. maxRetries of 1 normally allows two attempts, and a
	 * token refresh on the first attempt can earn a third. Trace: attempt 0 gets "Invalid Token",
	 * so a new token is made, retryagain is set and retryCount becomes 1. Attempt 1 gets a
	 * sequence error, so retryCount drops to 0 and rises back to 1. Attempt 2 is the last, and any
	 * failure there returns errorMessage.
	 */
	public String sendDataForApplications(String data) {

		int retryCount = 0;
		boolean retryagain=false;
		int maxRetries = 1;
		while (retryCount <= maxRetries) {
			HttpURLConnection connection = null;
			InputStream inpStream = null;
			try {
				// Uses the cached token or logs in; a null means login failed, so no request is
				// sent.
				String token = getToken();
				if (token == null) {
					return "Token generation failure. AuthLogin error: "+authLoginError;
				}
				connection = getConnection(lama_url + APPLICATION_URL);

				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				connection.setDoOutput(true);
				connection.addRequestProperty("User-Agent", "LAMAAPI/1.0.0");
				connection.setRequestProperty("Accept-Encoding", "");

				connection.setRequestProperty("Authorization", "Bearer " + token);  // Add the access token in the Authorization  Header


				try (OutputStream outputStream = connection.getOutputStream()) {
					byte[] requestBodyBytes = data.getBytes("UTF-8");
					outputStream.write(requestBodyBytes);
				}
				int responseCode = connection.getResponseCode();
				AMLog.logLama("LamaApiServices :: sendDataForApplications ::  Response code: " + responseCode);
				this.responseCode=String.valueOf(responseCode);

				if (responseCode == HttpURLConnection.HTTP_OK) {
					StringBuilder responseStrBuilder = new StringBuilder();
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
						String line;
						while ((line = reader.readLine()) != null) {
							responseStrBuilder.append(line);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					String responseBody = responseStrBuilder.toString();
					// Both keys must be present in a 200 reply; a missing key throws
					// JSONException, which goes to the catch block below instead of returning
					// SUCCESS.
					if (responseBody != null && !responseBody.isEmpty()) {
						JSONObject jObject = new JSONObject(responseBody);
						if (jObject != null) {
							errorMessage = jObject.getString("responseDesc");
							lamaErrorCode= jObject.getString("responseCode");
						}
						AMLog.logLama("LamaApiServices :: sendDataForApplications :: Response body: " + responseBody);
					}
					return SUCCESS;
				} else {
					String httpError = getHttpErrorMessage(connection);
					if (httpError != null) {
						// The error body is parsed as JSON and must contain both responseDesc and
						// responseCode.
						JSONObject jObject = new JSONObject(httpError);
						if (jObject != null) {
							errorMessage = jObject.getString("responseDesc");
							lamaErrorCode= jObject.getString("responseCode");

						}
					} else {
						errorMessage = FormatUtil.getString("am.lama.data.push.failure.message");
					}
					// For a reply such as "Invalid Sequence ID. The SequenceId should be 1057",
					// extractNumberFromString returns 1057. That value is stored under
					// "application" and written into the payload's sequenceId before the next
					// attempt. Only the first standalone number in the message is used.
					if (errorMessage.indexOf("Invalid Sequence ID. The SequenceId should be") != -1) {

						Long seqId = extractNumberFromString(errorMessage);
						if (seqId > 0L) {
							AbstractLamaIntegration.sequenceIdMap.put("application", seqId);
							JSONObject jsonObject = new JSONObject(data);
							jsonObject.put("sequenceId", seqId);
							data = jsonObject.toString();
							// Gives back the attempt that an earlier token refresh used up, but
							// only when a usable sequence number was found.
							if(retryagain){
								retryCount--;
								retryagain=false;
							}
						}
					} else if (errorMessage.indexOf("Invalid Token") != -1) {
						// generateNewToken logs in again and replaces the cached token, so the
						// next pass's getToken picks it up.
						String newToken = generateNewToken(); 
						if (newToken == null || newToken.equals("")) {
							return "Invalid Token AuthLogin Error Message: "+authLoginError;
						}
						// Only a refresh on the first attempt earns the extra attempt.
						if(retryCount==0){
							retryagain=true; 
						}
					}
					// Every non-200 reply uses up one attempt; with maxRetries of 1, the second
					// counted failure returns the description.
					retryCount++;
					if (retryCount > maxRetries) {
						return errorMessage;
					}
				}
			}  catch (Exception e) {
				e.printStackTrace();
				retryCount++;
				if (retryCount > maxRetries) {
					errorMessage = e.getMessage();
					if(e.getMessage().contains("Read timed out")) {
						errorMessage="Could not send data as LAMA portal is inaccessible. Exception Message :"+e.getMessage();
					}
					return errorMessage;
				} else {
					AMLog.logLama("LamaApiServices :: sendDataForApplications :: Connection failure occurred. Retrying...");
				}
			} finally {
				if (inpStream != null) {
					try {
						inpStream.close();
					} catch (Exception ex) {
						AMLog.logLama("LamaApiServices :: sendDataForApplications :: Exception occurred in closing the stream" + ex);
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return SUCCESS;
	}

	/**
	 * Same flow as sendDataForApplications, but it posts to the database path and records sequence
	 * corrections under "database".
	 */
	public String sendDataForDatabases(String data) {

		int retryCount = 0;
		int maxRetries = 1;
		boolean retryagain=false;
		while (retryCount <= maxRetries) {

			HttpURLConnection connection = null;
			InputStream inpStream = null;
			try {
				String token = getToken();
				if (token == null) {
					return "Token generation failure. AuthLogin error: "+authLoginError;
				}

				connection = getConnection(lama_url + DATABASE_URL);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				connection.setDoOutput(true);
				connection.addRequestProperty("User-Agent", "LAMAAPI/1.0.0");
				connection.setRequestProperty("Accept-Encoding", "");
				connection.setRequestProperty("Authorization", "Bearer " + token);  // Add the access token in the Authorization  Header

				try (OutputStream outputStream = connection.getOutputStream()) {
					byte[] requestBodyBytes = data.getBytes("UTF-8");
					outputStream.write(requestBodyBytes);
				}

				int responseCode = connection.getResponseCode();
				AMLog.logLama("LamaApiServices :: sendDataForDatabases :: Response code: " + responseCode);
				this.responseCode=String.valueOf(responseCode);

				if (responseCode == HttpURLConnection.HTTP_OK) {

					StringBuilder responseStrBuilder = new StringBuilder();
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
						String line;
						while ((line = reader.readLine()) != null) {
							responseStrBuilder.append(line);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					String responseBody = responseStrBuilder.toString();
					if (responseBody != null && !responseBody.isEmpty()) {
						JSONObject jObject = new JSONObject(responseBody);
						if (jObject != null) {
							errorMessage = jObject.getString("responseDesc");
							lamaErrorCode= jObject.getString("responseCode");

						}
						AMLog.logLama(" LamaApiServices :: sendDataForDatabases :: Response body: " + responseBody);
					}
					return SUCCESS;

				} else {
					String httpError = getHttpErrorMessage(connection);
					if (httpError != null) {
						JSONObject jObject = new JSONObject(httpError);
						if (jObject != null) {
							errorMessage = jObject.getString("responseDesc");
							lamaErrorCode= jObject.getString("responseCode");
						}
					} else {
						errorMessage = FormatUtil.getString("am.lama.data.push.failure.message");
					}
					if (errorMessage.indexOf("Invalid Sequence ID. The SequenceId should be") != -1) {
						Long seqId = extractNumberFromString(errorMessage);
						if (seqId > 0L) {
							AbstractLamaIntegration.sequenceIdMap.put("database", seqId);
							JSONObject jsonObject = new JSONObject(data);
							jsonObject.put("sequenceId", seqId);
							data = jsonObject.toString();
						}
					// Unlike the application method, this gives back the attempt whenever the
					// sequence message matches, even when no number was extracted (seqId of -1).
					if(retryagain){
						retryCount--;
						retryagain=false;
					}

					} else if (errorMessage.indexOf("Invalid Token") != -1) {
						String newToken = generateNewToken(); 
						if (newToken == null || newToken.equals("")) {
							return "Invalid Token AuthLogin Error Message: "+authLoginError;
						}
						if(retryCount==0){
							retryagain=true;
						}
					}

					retryCount++;
					if (retryCount > maxRetries) {
						return errorMessage;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				retryCount++;
				if (retryCount > maxRetries) {
					errorMessage = e.getMessage();
					if(e.getMessage().contains("Read timed out")) {
						errorMessage="Could not send data as LAMA portal is inaccessible. Exception Message :"+e.getMessage();
					}
					return errorMessage;
				} else {
					AMLog.logLama("LamaApiServices :: sendDataForDatabases :: Connection failure occurred. Retrying...");
				}
			} finally {
				if (inpStream != null) {
					try {
						inpStream.close();
					} catch (Exception ex) {
						AMLog.logLama("LamaApiServices :: sendDataForDatabases :: Exception occurred in closing the stream" + ex);
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return SUCCESS;
	}

	/**
	 * Same flow again for hardware metrics, with sequence corrections stored under "server".
	 */
	public String sendDataforServers(String data) {

		int retryCount = 0;
		boolean retryagain=false;
		int maxRetries = 1;
		while (retryCount <= maxRetries) {
			HttpURLConnection connection = null;
			InputStream inpStream = null;
			try {
				String token = getToken();

				if (token == null) {
					return "Token generation failure. AuthLogin error: "+authLoginError;
				}

				connection = getConnection(lama_url+SERVER_URL);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				connection.setDoOutput(true);
				connection.addRequestProperty("User-Agent", "LAMAAPI/1.0.0");
				connection.setRequestProperty("Accept-Encoding", "");
				connection.setRequestProperty("Authorization", "Bearer " + token);

				try (OutputStream outputStream = connection.getOutputStream()) {
					byte[] requestBodyBytes = data.getBytes("UTF-8");
					outputStream.write(requestBodyBytes);
				}
				int responseCode = connection.getResponseCode();
				AMLog.logLama("LamaApiServices :: sendDataForServer :: Response code: " + responseCode);
				this.responseCode=String.valueOf(responseCode);

				if (responseCode == HttpURLConnection.HTTP_OK) {

					StringBuilder responseStrBuilder = new StringBuilder();
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
						String line;
						while ((line = reader.readLine()) != null) {
							responseStrBuilder.append(line);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					String responseBody = responseStrBuilder.toString();
					if (responseBody != null && !responseBody.isEmpty()) {
						JSONObject jObject = new JSONObject(responseBody);
						if (jObject != null) {
							errorMessage = jObject.getString("responseDesc");
							lamaErrorCode= jObject.getString("responseCode");
						}
						AMLog.logLama(" LamaApiServices :: sendDataForServer :: Response body: " + responseBody);
					}
					return SUCCESS;

				} else {
					String httpError = getHttpErrorMessage(connection);
					if (httpError != null) {
						JSONObject jObject = new JSONObject(httpError);
						if (jObject != null) {
							errorMessage = jObject.getString("responseDesc");
							lamaErrorCode= jObject.getString("responseCode");
						}
					} else {
						errorMessage = FormatUtil.getString("am.lama.data.push.failure.message");
					}
					if (errorMessage.indexOf("Invalid Sequence ID. The SequenceId should be") != -1) {
						Long seqId = extractNumberFromString(errorMessage);
						if (seqId > 0L) {
							AbstractLamaIntegration.sequenceIdMap.put("server", seqId);
							JSONObject jsonObject = new JSONObject(data);
							jsonObject.put("sequenceId", seqId);
							data = jsonObject.toString();
						}
						// As in the database method, the attempt is given back whether or not a
						// number was extracted.
						if(retryagain){
							retryCount--;
							retryagain=false;
						}
					} else if (errorMessage.indexOf("Invalid Token") != -1) {
						String newToken = generateNewToken(); 
						if (newToken == null || newToken.equals("")) {
							return "Invalid Token AuthLogin Error Message: "+authLoginError;
						}
						if(retryCount==0){
							retryagain=true;
						}
					}

					retryCount++;
					if (retryCount > maxRetries) {
						return errorMessage;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				retryCount++;
				if (retryCount > maxRetries) {
					errorMessage = e.getMessage();
					if(e.getMessage().contains("Read timed out")) {
						errorMessage="Could not send data as LAMA portal is inaccessible. Exception Message :"+e.getMessage();
					}
					return errorMessage;
				} else {
					AMLog.logLama("LamaApiServices :: sendDataForServer :: Connection failure occurred. Retrying...");
				}
			} finally {
				if (inpStream != null) {
					try {
						inpStream.close();
					} catch (Exception ex) {
						AMLog.logLama("LamaApiServices :: sendDataForServer :: Exception occurred in closing the stream" + ex);
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return SUCCESS;
	}


	/**
	 * Reuses the cached token until it is missing or 24 hours old, and otherwise logs in. The
	 * result is stored even when null, so the next call sees no token and tries again. On success,
	 * generateNewToken has already cached the token, and this overwrites it with a slightly later
	 * timestamp.
	 */
	public  String getToken() {

		TokenInfo tokenInfo = tokenCache.get("token");
		if (tokenInfo == null || tokenInfo.getToken() == null || hasExpired(tokenInfo)) {
			String newToken = generateNewToken();

			if(newToken == null)
				AMLog.logLama("New Token generation failed");

			long newCreationTimestamp = System.currentTimeMillis();
			storeToken(newToken, newCreationTimestamp);
			return newToken;
		}
		return tokenInfo != null ? tokenInfo.getToken() : null;
	}

	/**
	 * Returns null unless authLogin reported "success" and the cache now holds an unexpired token;
	 * it also runs authLogin for the send methods' "Invalid Token" path.
	 */
	private  String generateNewToken() {

		String response = this.authLogin();

		if (!"success".equals(response)) {
			return null;
		}
		if (tokenCache.get("token") == null ||  hasExpired(tokenCache.get("token"))) {

			return null;

		}
		return tokenCache.get("token").getToken();
	}


	/**
	 * Replaces the single cached entry for every instance.
	 */
	public void storeToken(String token,long creationTimestamp) {
		TokenInfo tokenInfo = new TokenInfo(token, creationTimestamp);
		tokenCache.put("token", tokenInfo);
	}
	/**
	 * Empties the shared cache, so the next getToken on any instance logs in again.
	 */
	public void clearToken() {
		tokenCache.clear();
	}

	private boolean hasExpired(TokenInfo tokenInfo) {
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in int arithmetic before it is added to
		// the long timestamp.
		long expirationTime = tokenInfo.getCreationTimestamp() + 24 * 60 * 60 * 1000;
		return System.currentTimeMillis() >= expirationTime;
	}
	/**
	 * Pairs a token with the time it was cached; hasExpired uses that time.
	 */
	private static class TokenInfo {

		private String token;
		private long creationTimestamp;

		public TokenInfo(String token, long creationTimestamp) {
			this.token = token;
			this.creationTimestamp = creationTimestamp;
		}

		public String getToken() {
			return token;
		}

		public long getCreationTimestamp() {
			return creationTimestamp;
		}
	}


	/**
	 * The secret key is Base64-decoded and must decode to 16, 24 or 32 bytes, or Cipher.init
	 * throws InvalidKeyException. ECB with PKCS5 padding always rounds the output up to whole
	 * 16-byte blocks. A 10-byte UTF-8 password becomes one block, which is 24 Base64 characters.
	 */
	public static String encryptPassword(String password, String secretKey) throws Exception {

		byte[] decodedKey = Base64.getDecoder().decode(secretKey);
		SecretKeySpec secretKeySpec = new SecretKeySpec(decodedKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
		byte[] encryptedBytes = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(encryptedBytes);
	}

	/**
	 * Reads the error stream and unzips it when Content-Encoding is gzip. Lines are joined without
	 * separators and decoded with the platform default charset. Read failures propagate to the
	 * caller's catch block.
	 */
	private String getHttpErrorMessage(HttpURLConnection connection) throws Exception {
		String errorMsg = "";
		BufferedReader errorReader;
		String contentEncoding = connection.getHeaderField("Content-Encoding");
		if ("gzip".equalsIgnoreCase(contentEncoding)) {
			errorReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(connection.getErrorStream())));
		} else {
			errorReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
		}

		StringBuilder errorResponseBody = new StringBuilder();
		String errorLine;
		while ((errorLine = errorReader.readLine()) != null) {
			errorResponseBody.append(errorLine);
		}
		errorReader.close();
		errorMsg = errorResponseBody.toString();
		AMLog.logLama("LamaApiServices :: encryptPassword :: Error Response Body: " + errorMsg);
		return errorMsg;
	}

	/**
	 * Finds the first run of digits bounded by word breaks and returns -1 when there is none. The
	 * run is parsed with Integer.parseInt, so a value beyond int range throws
	 * NumberFormatException, which the send methods count as a failed attempt.
	 */
	private static long extractNumberFromString(String inputString) {
		long sequenceId = -1L;
		String pattern = "\\b(\\d+)\\b";
		Pattern regex = Pattern.compile(pattern);
		Matcher matcher = regex.matcher(inputString);
		if (matcher.find()) {
			sequenceId = Integer.parseInt(matcher.group(1));
		}
		return sequenceId;
	}

	/**
	 * Opens a connection, through the proxy from ProxyUtil when the host needs one. It returns
	 * null when the URL is malformed or the connection cannot be opened, since that exception is
	 * only logged.
	 */
	private HttpURLConnection getConnection(String urlName) {
		Proxy proxy = null;
		HttpURLConnection connection = null;
		String tunnelingProperty = null;
		String tunnelingPropertyKey = "jdk.http.auth.tunneling.disabledSchemes";
		boolean isPropertyPresent = false;

		try {
			URL url = new URL(urlName);
			boolean isProxyRequired = ProxyUtil.isProxyRequired(url.getHost());

			if (isProxyRequired) {

				try {
					Properties proxyProps = ProxyUtil.getProxyProps();
					String host = proxyProps.getProperty("host");
					int port = Integer.parseInt(proxyProps.getProperty("port"));
					String username = proxyProps.getProperty("username");
					String password = proxyProps.getProperty("password");

					// Keeps the JVM-wide value so the finally block can restore it, or remove the
					// key if it was absent.
					if (System.getProperties().containsKey(tunnelingPropertyKey)) {
						tunnelingProperty = System.getProperty(tunnelingPropertyKey);
						isPropertyPresent = true;
					}
					// An empty value lifts the JDK's default ban on Basic authentication for proxy
					// CONNECT tunnels, so the proxy credentials can be used for HTTPS.
					System.setProperty(tunnelingPropertyKey, "");

					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
					authenticate(username, password);
				} catch (Exception e) {
					AMLog.logLama("LamaApiServices :: getProxy :: Exception occurred in closing the stream" + e.getMessage());
					e.printStackTrace();
				}
			}
			// Proxy.NO_PROXY forces a direct connection instead of the JVM's default proxy
			// selection.
			connection = (HttpURLConnection) url.openConnection(proxy == null ? Proxy.NO_PROXY : proxy);
		} catch (Exception e) {
			AMLog.logLama("LamaApiServices :: getProxy :: Exception occurred in closing the stream" + e.getMessage());
		} finally {
			if (isPropertyPresent) {
				System.setProperty(tunnelingPropertyKey, tunnelingProperty);
			}else{
				System.getProperties().remove(tunnelingPropertyKey);
			}
		}
		return connection;
	}

	/**
	 * Installs a JVM-wide default Authenticator only when both values are non-blank; it answers
	 * every authentication request with these credentials, and otherwise any existing one stays in
	 * place.
	 */
	private static void authenticate(final String userName, final String password) {
		if ((userName != null && !userName.trim().isEmpty()) && (password != null && !password.trim().isEmpty())) {
			Authenticator.setDefault(new Authenticator() {
				@Override
				public PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(userName, password.toCharArray());
				}
			});
		}
	}
}
