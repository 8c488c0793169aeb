/*
 * Drives a scripted SAML sign-in for one stored configuration, and stores, lists, maps and syncs
 * those configurations. getSession loads a row through getSAMLDataForId and flattens it into the
 * keys that authenticate reads. authenticate then calls getResponse in turn for the redirect page,
 * the sign-in page, the credential post and the ACS post. It judges each reply with
 * checkValidURLResponse and records the outcome with generateResult. The other static methods read
 * or change the config and resource-mapper tables, filter configs for delegated users and forward
 * mapping changes through syncSAMLAuthenticator; each database method closes what it opens in a
 * finally block.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.saml.SAMLAuthenticatorErrorCode;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.calvodex.eum.url.httpclient.Cookie;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.URL;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class SAMLAuthenticatorUtil{
	
	/**
	 * Description that authenticate stores when the whole flow succeeds; every failure description
	 * comes from SAMLAuthenticatorErrorCode instead.
	 */
	public static final String AUTH_SUCCESS = "am.admin.config.samlauthenticator.auth.success";
	
    /**
     * Builds the jsoup HTML parser used for every page in authenticate. Any tag not already in the
     * parser's tag set gets the SelfClose option as it is first met, so such tags may appear
     * self-closed in the fetched pages.
     */
    private static Parser getLegacyHtmlParser() {
    	Parser htmlParser = Parser.htmlParser();
        htmlParser.tagSet().onNewTag(t -> t.set(Tag.SelfClose));
        return htmlParser;
	}

	/**
	 * Loads the config with the given ID and returns the map from authenticate. With no matching
	 * row the map says failed with an empty cookie list and the unavailable key as description; if
	 * anything throws, an empty map is returned.
	 */
	public static HashMap<String, Object> getSession(Long configId) {
		HashMap<String, Object> response = new HashMap<String, Object>();
		HashMap<String, Object> samlData = new HashMap<String, Object>();
		try {
			JSONArray samlDetails = getSAMLDataForId(configId);
			// A CONFIGID lookup gives at most the matching rows, and only the first one is used.
			if (samlDetails.length() > 0) {
				JSONObject data = samlDetails.getJSONObject(0);
				samlData.put("redirectURL", data.getString("redirectUrl"));
				samlData.put("method", data.getString("method"));
				samlData.put("formbased", data.getBoolean("formRedirect"));
				samlData.put("payloadtype", data.getString("payloadType"));
				samlData.put("formname", data.getString("formName"));
				samlData.put("queryString", data.getString("queryString"));
				samlData.put("ssl", data.getString("ssl"));
				samlData.put("loginURL", data.getString("signinUrl"));
				samlData.put("requestBinding", data.getString("requestBinding"));
				samlData.put("responseBinding", data.getString("responseBinding"));
				samlData.put("username", data.getString("username"));
				samlData.put("password", data.getString("password"));
				samlData.put("usernameAttribute", data.getString("usernameAttr"));
				samlData.put("passwordAttribute", data.getString("passwordAttr"));
				samlData.put("acsURL", data.getString("acsUrl"));
				// Header pairs are packed into one string as name_sep_value joined by '#'; for
				// example headers A=1 and B=2 become "A_sep_1#B_sep_2", which getResponse splits
				// again.
				String headervalue = "";
				JSONArray headers = data.getJSONArray("headers");
				if (headers.length() > 0) {
					for (int j = 0; j < headers.length(); j++) {
						JSONObject headerObj = headers.getJSONObject(j);
						// Pairs with an empty name are skipped. getSAMLDataForId emits a single
						// blank pair when the row has no headers, so that row ends as an empty
						// string and no headers are sent.
						if (headerObj.getString("header") != null && !headerObj.getString("header").isEmpty()) {
							// The '#' separator goes only before the second and later pairs, so
							// the string never starts with '#'.
							if (headervalue != null && !headervalue.isEmpty()) {
								headervalue = headervalue + "#";
							}
							headervalue = headervalue + headerObj.getString("header") + "_sep_";
							headervalue = headervalue + headerObj.getString("value");
						}
					}
				}
				samlData.put("headers", headervalue);

				response = SAMLAuthenticatorUtil.authenticate(samlData);
			}
			else {
				response.put("cookies", new ArrayList<String>());
                response.put("subject", "failed");
                response.put("description", "am.admin.config.samlauthenticator.unavail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorUtil : Exception while getting session for configuratio id : " + configId + ", Error msg : " + e.getMessage());
		}
		return response;
	}

	/**
	 * Replays a SAML login as a chain of HTTP calls and returns a map with subject "success" or
	 * "failed", a description, and on success the cookies from the ACS reply. Each step runs only
	 * while the subject is not "failed", so the first failure's description is usually the one
	 * kept. Config values are read by the keys getSession writes; formbased must be a non-null
	 * Boolean, since it is unboxed below.
	 */
	public static HashMap<String, Object> authenticate(HashMap<String, Object> config) {
		HashMap<String, Object> redirUrlResponse = new HashMap<String, Object>();
		HashMap<String, Object> acsResponse = new HashMap<String, Object>();
		HashMap<String, Object> result = new HashMap<String, Object>();
		String requestURL = (String) config.get("redirectURL");
		String method = (String) config.get("method");
		Boolean formRedirect = (Boolean) config.get("formbased");
		String formName = (String) config.get("formname");
		String payLoad = (String) config.get("payloadtype");
		String queryString = (String) config.get("queryString");
		String headerData = (String) config.get("headers");
		String ssl = (String) config.get("ssl");
		String loginURL = (String) config.get("loginURL");
		String requestBinding = (String) config.get("requestBinding");
		String responseBinding = (String) config.get("responseBinding");
		String username = (String) config.get("username");
		String password = (String) config.get("password");
		String usernameAttribute = (String) config.get("usernameAttribute");
		String passwordAttribute = (String) config.get("passwordAttribute");
		String acsURL = (String) config.get("acsURL");
		String url = null;
		String query = null;
		// Header in the name_sep_value form that getResponse parses; it goes with every credential
		// and form post.
		String contentTypeHeader = "Content-Type_sep_application/x-www-form-urlencoded";
		try {
			// Seeds the result as success with an empty description. Later checks overwrite it
			// only on failure, and the final success step replaces it with AUTH_SUCCESS and the
			// ACS cookies.
			SAMLAuthenticatorUtil.generateResult(result, "success", "", null);
			if (!AppManagerUtil.isValidURL(requestURL)) {
				SAMLAuthenticatorUtil.generateResult(result, "failed", SAMLAuthenticatorErrorCode.SAML_ADFS_INVALID_REDIRECT_URL.getI18nErrorMessage(), null);
				AMLog.info("SAMLADFSAuthenticator : malformed redirect URL");
			} else if (!AppManagerUtil.isValidURL(acsURL)) {
				SAMLAuthenticatorUtil.generateResult(result, "failed", SAMLAuthenticatorErrorCode.SAML_ADFS_ACSURL_INVALID.getI18nErrorMessage(), null);
				AMLog.info("SAMLADFSAuthenticator : malformed acs URL");
			} else {
			// Names and values are URL-encoded before being joined. For example, attributes
			// UserName and Password with the user "a b" give
			// "UserName=a+b&Password=…&AuthMethod=FormsAuthentication".
			username = URLEncoder.encode(username, "UTF-8");
			password = URLEncoder.encode(password, "UTF-8");
			usernameAttribute = URLEncoder.encode(usernameAttribute, "UTF-8");
			passwordAttribute = URLEncoder.encode(passwordAttribute, "UTF-8");
			String adfsCred = usernameAttribute + "=" + username + "&" + passwordAttribute + "=" + password + "&AuthMethod=FormsAuthentication";
			// First call, to the service provider's redirect URL, using the stored method,
			// payload, headers and SSL version.
			redirUrlResponse = getResponse(requestURL, method, payLoad, queryString, headerData, ssl, null);
			AMLog.info("SAMLAuthenticatorUtil : Response of the Redirect URL -" + requestURL + "- is :" + ((String) redirUrlResponse.get("responsecode")));
			// Cookies from this first reply are kept apart and later sent only to the ACS URL.
			List<Cookie> initSpCookies = (List<Cookie>) redirUrlResponse.get("cookies");
			if (checkValidURLResponse(redirUrlResponse)) {
				// With form redirect off, redirUrlResponse stays the redirect URL's reply, and the
				// code below treats that reply as the sign-in page.
				if (formRedirect) {
					AMLog.info("SAMLAuthenticatorUtil : Form redirect is enabled for " + requestURL);
					String htmlResponse = (String) redirUrlResponse.get("htmlresponse");
					// The page must contain the text SAMLRequest. Otherwise the result is failed,
					// and the subject check below skips the login steps.
					if (htmlResponse.indexOf("SAMLRequest") != -1) {
						Document doc = Jsoup.parse(htmlResponse, "", getLegacyHtmlParser());
						Element spform = null;
						String action = null;
						// A configured form name is matched against the name attribute of any
						// element; without one, the first form on the page is used.
						if (formName != null && !formName.isEmpty()) {
							spform = doc.getElementsByAttributeValue("name", formName).first();
						} else {
							spform = doc.getElementsByTag("form").first();
						}

						if (spform == null) {
							SAMLAuthenticatorUtil.generateResult(result, "failed", SAMLAuthenticatorErrorCode.SAML_ADFS_REDIRURL_NOFORM.getI18nErrorMessage(), null);
							AMLog.info("SAMLAuthenticatorUtil: Form is not found in the redirect url webpage response");
						} else {
							action = spform.attr("action");
							// Only inputs with a name attribute are copied, and an input without a
							// value contributes "name=". For example, inputs SAMLRequest=abc and
							// RelayState=x give "SAMLRequest=abc&RelayState=x" once the trailing
							// '&' is cut.
							Elements inputs = spform.getElementsByTag("input");
							query = "";
							for (final Element input : inputs) {
								if (input.hasAttr("name")) {
									// Both bindings URL-encode the names and values, since the
									// redirect query is sent without further encoding.
									query = (query
											+ URLEncoder.encode(input.attr("name"), "UTF-8")
											+ "=" + URLEncoder.encode(input.attr("value"), "UTF-8")
											+ "&");
								}
							}
							if (!query.isEmpty())
								query = query.substring(0, query.length() - 1);
							// Request binding "R" sends the form fields as a GET query on the
							// configured sign-in URL, and any other value posts them as a text
							// body with the form content type. In both cases the target is
							// loginURL, not the form's action.
							if ("R".equalsIgnoreCase(requestBinding)) {
								if (query != null && !query.isEmpty()) {
									loginURL = loginURL + "?" + query;
								}
								redirUrlResponse = getResponse(loginURL, "G", null, null, null, null, null);
							} else {
								redirUrlResponse = getResponse(loginURL, "P", "T", query, contentTypeHeader, null, null);
							}
							AMLog.info("SAMLAuthenticatorUtil : Response of the signin page -" + loginURL + "- from the form page :" + ((String) redirUrlResponse.get("responsecode")));
						}
					} else {
						SAMLAuthenticatorUtil.generateResult(result, "failed", SAMLAuthenticatorErrorCode.SAML_ADFS_NO_SAML_REQUEST.getI18nErrorMessage(), null);
						AMLog.info("SAMLAuthenticatorUtil : SAMLRequest is not found in the given webpage response");
					}
				}
				// Continues only if the sign-in page reply is in the accepted range and no earlier
				// step set failed.
				if (checkValidURLResponse(redirUrlResponse) && !"failed".equalsIgnoreCase((String) result.get("subject"))) {

					HashMap<String, Object> loginResponse = new HashMap<String, Object>();
					String refererURL = (String) redirUrlResponse.get("refererUrl");
					List<Cookie> adfsCookies = (List<Cookie>) redirUrlResponse.get("cookies");
					// When the sign-in reply's referer URL contains the configured sign-in URL and
					// the redirect binding is in use, the credentials are posted straight to that
					// referer URL, with the cookies the sign-in reply returned.
					if (refererURL.indexOf(loginURL) != -1 && "R".equalsIgnoreCase(requestBinding)) {
						loginResponse = getResponse(refererURL, "P", "T", adfsCred, contentTypeHeader, null, adfsCookies);
						AMLog.info("SAMLAuthenticatorUtil : Response of a login url(referer url) after entering the user credential is: " + ((String) loginResponse.get("responsecode")));
					} else {
						String htmlResponse = (String) redirUrlResponse.get("htmlresponse");
						Document doc = Jsoup.parse(htmlResponse, "", getLegacyHtmlParser());
						Element idpForm = null;
						String action = null;
						// Otherwise the first form on the sign-in page is taken. Its action is
						// resolved against the sign-in URL's host and port by
						// URLDatacollectorUtil.getCompleteUrl, and the credentials are posted
						// there.
						idpForm = doc.getElementsByTag("form").first();
						if (idpForm == null) {
							SAMLAuthenticatorUtil.generateResult(result, "failed", SAMLAuthenticatorErrorCode.SAML_ADFS_INVALID_DATA.getI18nErrorMessage(), null);
							AMLog.info("SAMLADFSAuthenticator : Form is not found in the response of sign in page");
						} else {
							action = idpForm.attr("action");
							URL loginUrl = new URL(loginURL);
							// URL.getPort returns -1 when the sign-in URL has no explicit port,
							// and that value is passed on as is.
							url = URLDatacollectorUtil.getCompleteUrl(loginUrl.getHost(), loginUrl.getPort(), true, action);
							loginResponse = getResponse(url, "P", "T", adfsCred, contentTypeHeader, null, adfsCookies);
							AMLog.info("SAMLAuthenticatorUtil : Response of -" + url + "- after entering the user credential is: " + ((String) loginResponse.get("responsecode")));
						}
					}
					if (checkValidURLResponse(loginResponse) && !"failed".equalsIgnoreCase((String) result.get("subject"))) {
						String htmlResponse = (String) loginResponse.get("htmlresponse");
						// A reply that both names the ACS URL and contains SAMLResponse is treated
						// as the identity provider's form back to the service provider; its first
						// form supplies the fields.
						if (htmlResponse.indexOf(acsURL) != -1 && htmlResponse.indexOf("SAMLResponse") != -1) {
							Document doc = Jsoup.parse(htmlResponse, "", getLegacyHtmlParser());
							query = "";
							Element idpForm = doc.getElementsByTag("form").first();
							if (idpForm == null) {
								SAMLAuthenticatorUtil.generateResult(result, "failed", SAMLAuthenticatorErrorCode.SAML_ADFS_INVALID_DATA.getI18nErrorMessage(), null);
								AMLog.info("SAMLADFSAuthenticator : Form is not found in the response of a authentication url");
							} else {
								// Names and values are URL-encoded only when the form's method is
								// post; for any other method they are appended raw.
								String actionMethod = idpForm.attr("method");
								Elements inputs = idpForm.getElementsByTag("input");
								for (final Element input : inputs) {
									if (input.hasAttr("name")) {
										if ("post".equalsIgnoreCase(actionMethod)) {
											query = (query
													+ URLEncoder.encode(input.attr("name"), "UTF-8")
													+ "=" + URLEncoder.encode(input.attr("value"), "UTF-8")
													+ "&");
										} else {
											query = query + input.attr("name") + "=" + input.attr("value") + "&";
										}
									}
								}
								// Response binding "P" posts the fields to the ACS URL, and
								// anything else appends them to it as a GET query. Both send the
								// cookies from the first redirect reply, not the identity
								// provider's cookies.
								if ("P".equalsIgnoreCase(responseBinding)) {
									acsResponse = getResponse(acsURL, "P", "T", query, contentTypeHeader, null, initSpCookies);
									AMLog.info("SAMLAuthenticatorUtil : Response of ACS URL -" + acsURL + "- is :" + ((String) acsResponse.get("responsecode")));
								} else {
									acsURL = acsURL + "?" + query;
									acsResponse = getResponse(acsURL, "G", null, null, null, null, initSpCookies);
									AMLog.info("SAMLAuthenticatorUtil : Response of ACS URL(Redirect) is :" + ((String) acsResponse.get("responsecode")));
								}
								if (!checkValidURLResponse(acsResponse)) {
									SAMLAuthenticatorUtil.generateResult(result, "failed", SAMLAuthenticatorErrorCode.SAML_ADFS_ACSURL_INVALID.getI18nErrorMessage(), null);
									AMLog.info("SAMLADFSAuthenticator : unable to authenticate : ACS URL is unavailable ");
								}
							}

						} else {
							// Without a SAMLResponse form, POST binding always fails. For any
							// other binding the login fails only if the reply contains
							// "loginerror" in any letter case; otherwise it falls through to
							// success.
							if ("P".equalsIgnoreCase(responseBinding)) {
								SAMLAuthenticatorUtil.generateResult(result, "failed", SAMLAuthenticatorErrorCode.SAML_ADFS_INVALID_DATA.getI18nErrorMessage(), null);
								AMLog.info("SAMLADFSAuthenticator : unable to authenticate : Post binding without SAMLResponse");
							} else if (htmlResponse.toLowerCase().indexOf("loginerror") != -1) {
								SAMLAuthenticatorUtil.generateResult(result, "failed", SAMLAuthenticatorErrorCode.SAML_ADFS_INVALID_DATA.getI18nErrorMessage(), null);
								AMLog.info("SAMLADFSAuthenticator :  unable to authenticate : login error string found in response");
							}
						}
						// When no ACS request was made, acsResponse is still the empty map, so the
						// success result carries null cookies.
						if (!"failed".equalsIgnoreCase((String) result.get("subject"))) {
							List<Cookie> cookies = (List<Cookie>) acsResponse.get("cookies");
							SAMLAuthenticatorUtil.generateResult(result, "success", AUTH_SUCCESS, cookies);
							AMLog.info("SAMLADFSAuthenticator : Authentication success");
						}
					} else {
						// Only a bad login reply sets a failure here; if the subject was already
						// failed, its earlier description is kept.
						if (!checkValidURLResponse(loginResponse)) {
							SAMLAuthenticatorUtil.generateResult(result, "failed", SAMLAuthenticatorErrorCode.SAML_ADFS_INVALID_DATA.getI18nErrorMessage(), null);
							AMLog.info("SAMLADFSAuthenticator : unable to authenticate : Given data is invalid");
						}
					}

				} else {
					// Same rule: a failure already recorded during the form step is not replaced
					// by this generic one.
					if (!checkValidURLResponse(redirUrlResponse)) {
						SAMLAuthenticatorUtil.generateResult(result, "failed", SAMLAuthenticatorErrorCode.SAML_ADFS_ACS_OR_SIGNIN_INVALID.getI18nErrorMessage(), null);
						AMLog.info("SAMLADFSAuthenticator : unable to authenticate : ACS or SIGNIN URL is invalid");
					}
				}
			} else {
				// Reached when the very first reply falls outside the range that
				// checkValidURLResponse accepts.
				SAMLAuthenticatorUtil.generateResult(result, "failed", SAMLAuthenticatorErrorCode.SAML_ADFS_REDIRECT_URL_UNAVAIL.getI18nErrorMessage(), null);
				AMLog.info("SAMLADFSAuthenticator : unable to authenticate : Redirect url is unavailable");
			}
			}
		} catch (Exception e) {
			// Any exception ends as failed, for example URLEncoder.encode on a null credential or
			// a null formbased flag being unboxed. Here the description is the error code, not an
			// i18n message as in the other failures.
			SAMLAuthenticatorUtil.generateResult(result, "failed", SAMLAuthenticatorErrorCode.INTERNAL_SERVER_ERROR.getErrorCode(), null);
			AMLog.debug("SAMLADFSAuthenticator : Internal server error exception :" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Performs one HTTP request through URLDatacollectorUtil and returns its result map, from
	 * which authenticate reads "responsecode", "htmlresponse", "cookies" and "refererUrl". Method
	 * "G" means GET whatever the payload type; any other method is a POST whose body depends on
	 * payloadType. Any exception is logged and an empty map is returned.
	 */
	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> getResponse(String requesturl, String method, String payloadType, String queryString, String headerData, String sslVersion,
			List<Cookie> cookies) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		try {
			URL url = new URL(requesturl);
			boolean isssl = "https".equals(url.getProtocol());
			String host = url.getHost();
			// getData takes host, port and path separately, so the query and fragment are appended
			// back onto the path; for example "/sso?x=1#top" keeps both parts.
			String query = url.getQuery();
			// -1 when the URL gives no explicit port.
			int port = url.getPort();
			String path = url.getPath();

			if (query != null && !query.isEmpty()) {
				path = path + "?" + query;
			}
			if (url.getRef() != null && !url.getRef().isEmpty()) {
				path = path + "#" + url.getRef();
			}

			URLDatacollectorUtil util = new URLDatacollectorUtil(false);
			if ("G".equals(method)) {
				util.setFormSubmissionData("G");
			} else if ("F".equals(payloadType) || "X".equals(payloadType)) {
				if (queryString != null && !queryString.isEmpty()) {
					util.setFormSubmissionData("P", queryString);
				} else {
					util.setFormSubmissionData("P");
				}
			} else if ("J".equals(payloadType)) {
				if (queryString != null && !queryString.isEmpty()) {
					if (AppManagerUtil.isValidJSON(queryString)) {
						util.setFormSubmissionData("P", new JSONObject(queryString));
					} else {
						util.setFormSubmissionData("P", queryString);
					}
				} else {
					util.setFormSubmissionData("P");
				}
			} else if ("T".equals(payloadType)) {
				if (queryString != null && !queryString.isEmpty()) {
					util.setTextPayload("P", queryString);
				} else {
					util.setFormSubmissionData("P");
				}
			} else {
				util.setFormSubmissionData("P");
			}

			// The stored SSL version is applied only when Constants.isValidProtocolVersion accepts
			// it; the null passed for the login steps goes through the same check.
			if (Constants.isValidProtocolVersion(sslVersion)) {
				util.setSslProtocols(sslVersion);
			}

			// Splits "A_sep_1#B_sep_2" into {A=1, B=2}; a repeated name keeps its last value.
			if (headerData != null && !headerData.isEmpty() && !"".equals(headerData)) {
				String[] headers = headerData.split("#");
				Map<String, String> headersMap = new HashMap<String, String>();
				for (String header : headers) {
					String[] nameValue = header.split("_sep_");
					headersMap.put(nameValue[0], nameValue[1]);
				}
				util.setHeaders(headersMap);
			}

			util.setURLResponseLevel(false);
			util.setResponseType("X");
			// Query parameters are not encoded again, because authenticate URL-encodes the form
			// fields itself before they reach here.
			util.enableQueryParamsEncode(false);
			util.setSensitiveHeaderNames(new String[] { "Location", "Referer" });
			util.setSensitiveParamNames(new String[] { "SAMLRequest", "SAMLResponse", "RelayState", "RelyingParty" });

			// Cookies are set only when the list is non-empty; null and an empty list both send
			// none.
			if (cookies != null && !cookies.isEmpty()) {
				util.setCookies(cookies);
			}

			// The proxy decision and proxy properties are looked up through ProxyUtil for the
			// target host on every call.
			hm = util.getData(host, port, isssl, null, null, path, ProxyUtil.isProxyRequired(host), ProxyUtil.getProxyProps(), true);

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorUtil : Error in getting response for the URL  : " + requesturl + " : Reason : " + e.getMessage());
		}
		return hm;
	}

	/**
	 * Returns one JSONObject per row of AM_SAML_ADFS_DETAILS, or only the row with the given
	 * CONFIGID, where -1 selects all rows. The keys are the ones getSession and the list methods
	 * read. If an exception occurs partway, the rows already added are still returned.
	 */
	public static JSONArray getSAMLDataForId(long id) {
		JSONObject configData = new JSONObject();
		JSONArray values = new JSONArray();
		ResultSet rs = null;
		String query = null;
		PreparedStatement ps = null;

		if (id == -1) {
			// The password is read through the DBQueryUtil.decodeBytes expression under the alias
			// PASS, alongside the raw columns from *.
			query = "SELECT *," + DBQueryUtil.decodeBytes("PASSWORD") + " as PASS FROM AM_SAML_ADFS_DETAILS";
		} else {
			query = "SELECT *," + DBQueryUtil.decodeBytes("PASSWORD") + " as PASS FROM AM_SAML_ADFS_DETAILS WHERE CONFIGID = ?";
		}

		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			// The parameter is bound only when the WHERE clause was added.
			if (id != -1) {
				ps.setLong(1, id);
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				configData = new JSONObject();
				configData.put("displayName", rs.getString("DISPLAYNAME"));
				configData.put("redirectUrl", rs.getString("REDIRECTURL"));
				configData.put("method", rs.getString("METHOD"));
				configData.put("payloadType", rs.getString("PAYLOADTYPE"));
				configData.put("formName", rs.getString("FORMNAME"));
				configData.put("queryString", rs.getString("QUERYSTRING"));
				configData.put("ssl", rs.getString("SSLVERSION"));
				configData.put("signinUrl", rs.getString("SIGNINURL"));
				configData.put("requestBinding", rs.getString("REQUESTBINDING"));
				configData.put("responseBinding", rs.getString("RESPONSEBINDING"));
				configData.put("username", rs.getString("USERNAME"));
				configData.put("formRedirect", rs.getBoolean("ISFORMREDIRECT"));
				// On PostgreSQL, PASS is read as bytes and turned into a String with the platform
				// default charset; other databases return it as a string.
				if (DBQueryUtil.isPgsql())
					configData.put("password", new String(rs.getBytes("PASS")));
				else
					configData.put("password", rs.getString("PASS"));
				configData.put("usernameAttr", rs.getString("USERNAMEATTRIBUTE"));
				configData.put("passwordAttr", rs.getString("PASSWORDATTRIBUTE"));
				configData.put("acsUrl", rs.getString("ACSURL"));
				// editPage is set to true on every row returned.
				configData.put("editPage", true);
				configData.put("configId", rs.getLong("CONFIGID"));
				// LASTEDITED is shown day first, with a short month name, a 12-hour clock and an
				// AM/PM marker; the month name and marker follow the JVM's default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a");
				configData.put("lastEdited", sdf.format(rs.getTimestamp("LASTEDITED").getTime()));
				JSONArray array = new JSONArray();
				JSONObject headerobj = new JSONObject();
				String headervalues = rs.getString("HEADERS");
				// Stored headers use the same name_sep_value#… form that getSession rebuilds. A
				// value without "_sep_" is not split, and a single blank pair is stored instead,
				// so the headers array is never empty.
				if (headervalues != null && !headervalues.isEmpty() && headervalues.indexOf("_sep_") != -1) {
					String[] headervalue = headervalues.split("#");
					for (final String pair : headervalue) {
						headerobj = new JSONObject();
						headerobj.put("header", pair.split("_sep_")[0]);
						headerobj.put("value", pair.split("_sep_")[1]);
						array.put(headerobj);
					}
				} else {
					headerobj = new JSONObject();
					headerobj.put("header", "");
					headerobj.put("value", "");
					array.put(headerobj);
				}
				configData.put("headers", array);
				values.put(configData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorUtil : Exception while getting saml config data for given id : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return values;
	}

	/**
	 * Returns the ID of the first config with this display name, or -1 when none matches or the
	 * query fails.
	 */
	public static long getIdForDisplayname(String displayName) {
		long configId = -1;
		ResultSet rs = null;
		String query = null;
		PreparedStatement ps = null;

		try {
			// On MSSQL without NVARCHAR parameter support, the name goes into an N'' literal;
			// elsewhere it is bound through DBQueryUtil.setNString.
			if (DBQueryUtil.isMssql() && DBQueryUtil.isMssqlNoNVarcharSupport()) {
				// Literal query: single quotes are doubled so the name cannot break out of the string
				String escapedName = displayName == null ? null : displayName.replace("'", "''");
				query = "SELECT CONFIGID FROM AM_SAML_ADFS_DETAILS WHERE DISPLAYNAME = N'" + escapedName + "'";
				rs = AMConnectionPool.executeQueryStmt(query);
			} else {
				query = "SELECT CONFIGID FROM AM_SAML_ADFS_DETAILS WHERE DISPLAYNAME = ?";
				ps = AMConnectionPool.getPreparedStatement(query);

				DBQueryUtil.setNString(ps, 1, displayName);
				rs = AMConnectionPool.executeQuery(ps);
			}

			if (rs.next()) {
				configId = rs.getLong("CONFIGID");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorUtil : Exception while checking for existing displayname : " + e.getMessage());
		} finally {
			// ps stays null on the literal branch, and the close call is given whatever was
			// opened.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return configId;
	}
	
	/**
	 * Privileged users get the filtered delegated list; every other user gets all configs.
	 */
	public static JSONObject getSAMLConfigurationNameList(HttpServletRequest request,boolean isEditPage) {
		if(Constants.isPrivilegedUser(request)) {
			return getSAMLConfigurationNameListForDelegatedAdmin(request, isEditPage);
		} else {
			return getSAMLConfigurationNameListForAdmin();
		}
	}
	
	/**
	 * Maps each display name to its config ID as a long. A repeated display name keeps the last
	 * row's ID, and a failure partway returns the names gathered so far.
	 */
	public static JSONObject getSAMLConfigurationNameListForAdmin() {
		JSONObject samlAuthList = new JSONObject();
		try {
			JSONArray samlDetails = getSAMLDataForId(-1);
			for (int i = 0; i < samlDetails.length(); i++) {
				JSONObject samlData = samlDetails.getJSONObject(i);
				samlAuthList.put(samlData.getString("displayName"), samlData.getLong("configId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorUtil : Error in getting SAML ADFS Configuration list: " + e.getMessage());
		}
		return samlAuthList;
	}
	
	/**
	 * Builds a map from display name to config ID, with IDs as strings here, from up to three
	 * sources. The first is configs the user owns, or those the user can view when
	 * allowDAdminViewAllCredentials is on. The second is unassigned configs that OAuthProviderUtil
	 * reports as belonging to this instance. On edit pages, the third is configs mapped to the
	 * user's resources or their children. A later source overwrites an earlier entry with the same
	 * name. The type code 16 is the one passed to DelegatedUserRoleUtil and matched against
	 * CONFIGTYPE.
	 */
	public static JSONObject getSAMLConfigurationNameListForDelegatedAdmin(HttpServletRequest request,boolean isEditPage) {
		JSONObject samlAuthList = new JSONObject();
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null;

		String query = null; 
		try {
			Vector<String> credIdList = new Vector<>();
			if (DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllCredentials")) {
				credIdList = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(
						DelegatedUserRoleUtil.getLoginUserid(request), 16);
			} else {
				credIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(request, 16);
			}
			if(credIdList.size() > 0) {
				// One placeholder per ID, bound in list order from position 1, with each ID parsed
				// by AMSecurityUtil.parseLong.
				query = "SELECT CONFIGID, DISPLAYNAME FROM AM_SAML_ADFS_DETAILS WHERE CONFIGID" + DBQueryUtil.getInPreparedStmt(credIdList.size());
				ps1 = AMConnectionPool.getPreparedStatement(query);
				int i = 0;
				for (String id : credIdList) {
					i++;
					ps1.setLong(i, AMSecurityUtil.parseLong(id));
				}
				rs1 = AMConnectionPool.executeQuery(ps1);
				while (rs1.next()) {
					samlAuthList.put(rs1.getString("DISPLAYNAME"), rs1.getString("CONFIGID"));
				}
			}
			// Unassigned means no row with type 16 in AM_CONFIGTOUSER_MAPPING; such configs are
			// offered to every delegated user of this instance.
			query = "SELECT CONFIGID, DISPLAYNAME FROM AM_SAML_ADFS_DETAILS WHERE CONFIGID NOT IN (SELECT CONFIGID FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGTYPE = ?)";
			ps2 = AMConnectionPool.getPreparedStatement(query);
			ps2.setInt(1, 16);
			rs2 = AMConnectionPool.executeQuery(ps2);
			while (rs2.next()) {

				if(OAuthProviderUtil.isProviderFromCurrentInstance(rs2.getLong("CONFIGID")))
					samlAuthList.put(rs2.getString("DISPLAYNAME"), rs2.getString("CONFIGID"));
			}

			// Outside edit pages, resource mappings are not consulted.
			if(!isEditPage) {
				return samlAuthList;
			}

			// With no resources for the user, the IN lists below would be empty, so the method
			// returns before building them.
			Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForUser(request);
			if (resIds.size() == 0) { 
				return samlAuthList; 
			}
			
			String query2 = "SELECT AM_SAML_ADFS_DETAILS.CONFIGID, AM_SAML_ADFS_DETAILS.DISPLAYNAME"
					+ " FROM AM_SAML_ADFS_DETAILS, AM_SAML_ADFS_RESOURCE_MAPPER"
					+ " WHERE AM_SAML_ADFS_DETAILS.CONFIGID = AM_SAML_ADFS_RESOURCE_MAPPER.CONFIGID AND (AM_SAML_ADFS_RESOURCE_MAPPER.RESOURCEID"
					+ DBQueryUtil.getInPreparedStmt(resIds.size())
					+ "OR AM_SAML_ADFS_RESOURCE_MAPPER.RESOURCEID IN (SELECT CHILDID from AM_PARENTCHILDMAPPER where PARENTID"
					+ DBQueryUtil.getInPreparedStmt(resIds.size()) + "))";
			ps3 = AMConnectionPool.getPreparedStatement(query2);
			int i = 0;
			// Each resource ID is bound twice: for resIds [7, 9], positions 1 and 2 get 7 and 9
			// for the direct match, and positions 3 and 4 get them again for the PARENTID
			// subquery.
			for (String resId : resIds) {
				i++;
				ps3.setLong(i, AMSecurityUtil.parseLong(resId));
				ps3.setLong(resIds.size() + i, AMSecurityUtil.parseLong(resId));
			}
			rs3 = AMConnectionPool.executeQuery(ps3);
			while (rs3.next()) {
				samlAuthList.put(rs3.getString("DISPLAYNAME"), rs3.getString("CONFIGID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorUtil : Error in getting SAML ADFS Configuration list for delegated admin: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
			AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
			AMConnectionPool.closeResultSetandPrepStmt(rs3, ps3);
		}
		return samlAuthList;
	}
	
	/**
	 * Same as the three-argument form with forEdit false.
	 */
	public static Vector<Long> getSAMLConfigIDsForDelegatedAdmin(HttpServletRequest request,boolean isMonitorEditPage) {
		return getSAMLConfigIDsForDelegatedAdmin(request, isMonitorEditPage, false);
	}
	
	/**
	 * Collects config IDs from the same sources as getSAMLConfigurationNameListForDelegatedAdmin.
	 * A LinkedHashSet keeps each ID once, in the order it was first seen. With forEdit true the
	 * view-all setting is ignored and only owned configs count. On an error, the IDs collected so
	 * far are returned.
	 */
	public static Vector<Long> getSAMLConfigIDsForDelegatedAdmin(HttpServletRequest request, boolean isMonitorEditPage, boolean forEdit) {
		LinkedHashSet<Long> samlConfigID = new LinkedHashSet<>();
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;

		String query = null; 
		try {
			Vector<String> credIdList = new Vector<>();
			if (DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllCredentials") && !forEdit) {
				credIdList = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(
						DelegatedUserRoleUtil.getLoginUserid(request), 16);
			} else {
				credIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(request, 16);
			}
			for (String id : credIdList) {
				// Owned or viewable IDs go in first, so they lead the returned order.
				samlConfigID.add(AMSecurityUtil.parseLong(id));
			}
			query = "SELECT CONFIGID FROM AM_SAML_ADFS_DETAILS WHERE CONFIGID NOT IN (SELECT CONFIGID FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGTYPE = ?)";
			ps1 = AMConnectionPool.getPreparedStatement(query);
			ps1.setInt(1, 16);
			rs1 = AMConnectionPool.executeQuery(ps1);
			while (rs1.next()) {
				if(OAuthProviderUtil.isProviderFromCurrentInstance(rs1.getLong("CONFIGID")))
					samlConfigID.add(rs1.getLong("CONFIGID"));
			}

			if(!isMonitorEditPage) {
				return new Vector<>(samlConfigID);
			}
			Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForUser(request);
			if (resIds.size() == 0) { 
				return new Vector<>(samlConfigID); 
			}

			String query2 = "SELECT AM_SAML_ADFS_DETAILS.CONFIGID"
					+ " FROM AM_SAML_ADFS_DETAILS, AM_SAML_ADFS_RESOURCE_MAPPER"
					+ " WHERE AM_SAML_ADFS_DETAILS.CONFIGID = AM_SAML_ADFS_RESOURCE_MAPPER.CONFIGID AND (AM_SAML_ADFS_RESOURCE_MAPPER.RESOURCEID"
					+ DBQueryUtil.getInPreparedStmt(resIds.size())
					+ "OR AM_SAML_ADFS_RESOURCE_MAPPER.RESOURCEID IN (SELECT CHILDID from AM_PARENTCHILDMAPPER where PARENTID"
					+ DBQueryUtil.getInPreparedStmt(resIds.size()) + "))";
			ps2 = AMConnectionPool.getPreparedStatement(query2);
			int i = 0;
			for (String resId : resIds) {
				i++;
				ps2.setLong(i, AMSecurityUtil.parseLong(resId));
				ps2.setLong(resIds.size() + i, AMSecurityUtil.parseLong(resId));
			}
			rs2 = AMConnectionPool.executeQuery(ps2);
			while (rs2.next()) {
				samlConfigID.add(rs2.getLong("CONFIGID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorUtil : Error in getting SAML ADFS Configuration list for delegated admin: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
			AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
		}
		return new Vector<>(samlConfigID);
	}
	
	/**
	 * Returns config ID mapped to [display name, sign-in URL, LASTEDITED as string, editable
	 * flag]. With view-all on, a viewable config is editable only if the user also owns it; with
	 * it off, every listed config is owned and editable. Unassigned configs from this instance are
	 * always editable.
	 */
	public static Map<String, List> getConfigurationListForPrivilegedUser(HttpServletRequest request) {
		Map<String, List> configList = new HashMap<>();
		List<Object> config = new ArrayList<>();
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		String query = null; 
		try {
			boolean viewAllEnabled = DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllCredentials");
			Vector<String> credIdList = new Vector<>();
			Vector<String> editList = new Vector<>();
			if(viewAllEnabled) {
				credIdList = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(
						DelegatedUserRoleUtil.getLoginUserid(request), 16);
				editList =  DelegatedUserRoleUtil.getConfigIDsOwnedByUser(request, 16);
			} else {
				credIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(request, 16);
			}

			if(credIdList.size() > 0) {
				query = "SELECT CONFIGID,DISPLAYNAME,SIGNINURL,LASTEDITED FROM AM_SAML_ADFS_DETAILS WHERE CONFIGID" + DBQueryUtil.getInPreparedStmt(credIdList.size());
				ps1 = AMConnectionPool.getPreparedStatement(query);
				int i = 0;
				for (String id : credIdList) {
					i++;
					ps1.setLong(i, AMSecurityUtil.parseLong(id));
				}
				rs1 = AMConnectionPool.executeQuery(ps1);
				while (rs1.next()) {
					// Both sides are string IDs: editList entries against the CONFIGID column read
					// as a string.
					boolean isEditable = !viewAllEnabled || (editList.contains(rs1.getString("CONFIGID")));
					config = new ArrayList<Object>();
					config.add(rs1.getString("DISPLAYNAME"));
					config.add(rs1.getString("SIGNINURL"));
					config.add(rs1.getString("LASTEDITED"));
					config.add(isEditable);
					configList.put(rs1.getString("CONFIGID"), config);
				}
			}

			query = "SELECT CONFIGID,DISPLAYNAME,SIGNINURL,LASTEDITED FROM AM_SAML_ADFS_DETAILS WHERE CONFIGID NOT IN (SELECT CONFIGID FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGTYPE = ?)";
			ps2 = AMConnectionPool.getPreparedStatement(query);
			ps2.setInt(1, 16);
			rs2 = AMConnectionPool.executeQuery(ps2);
			while (rs2.next()) {
				if(OAuthProviderUtil.isProviderFromCurrentInstance(rs2.getLong("CONFIGID"))) {
					config = new ArrayList<Object>();
					config.add(rs2.getString("DISPLAYNAME"));
					config.add(rs2.getString("SIGNINURL"));
					config.add(rs2.getString("LASTEDITED"));
					config.add(true);
					configList.put(rs2.getString("CONFIGID"), config);
				}
			}
			// When any config was found, an extra key "baseResId" holds a one-element list with
			// getStartResID(), so callers iterating the map meet that key next to the numeric IDs.
			if (!configList.isEmpty()) {
				config = new ArrayList<Object>();
				config.add(getStartResID());
				configList.put("baseResId", config);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorUtil : Error in getting SAML ADFS Configuration list for delegated admin: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
			AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
		}
		return configList;
	}

	/**
	 * Lists every resource-to-config pair in the mapper table; an error returns the pairs read so
	 * far.
	 */
	public static JSONArray getAllMapping() {
		JSONArray data = new JSONArray();
		String query = "SELECT * FROM AM_SAML_ADFS_RESOURCE_MAPPER";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				JSONObject obj = new JSONObject();
				obj.put("resourceId", rs.getLong("RESOURCEID"));
				obj.put("configId", rs.getLong("CONFIGID"));
				data.put(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorUtil : Exception while getting mapping data from SAML Authenticator");
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return data;
	}

	public static void mapResourceWithId(long resourceId, long configId) {
		mapResourceWithId(resourceId, configId, false);
	}

	/**
	 * Inserts a mapper row by position, resource ID first and config ID second, the same order the
	 * managed-server branch of syncSAMLAuthenticator writes. Only when isSyncAction is false is
	 * the change forwarded as ADD_MAPPING with task id 1. A failed insert throws past the sync, so
	 * nothing is forwarded.
	 */
	public static void mapResourceWithId(long resourceId, long configId, boolean isSyncAction) {
		String query = "INSERT INTO AM_SAML_ADFS_RESOURCE_MAPPER VALUES (?,?)";

		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceId);
			ps.setLong(2, configId);
			AMConnectionPool.executeUpdateStmt(ps);
			if (!isSyncAction) {
				JSONObject values = new JSONObject();
				values.put("configId", configId);
				values.put("resourceId", resourceId);
				syncSAMLAuthenticator(values, "ADD_MAPPING", 1);
			}
		} catch (Exception e) {
			AMLog.debug("SAMLAuthenticatorUtil : Exception while mapping resource with saml authenticator : " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Returns the first config ID mapped to the resource, or -1 when there is none or the query
	 * fails.
	 */
	public static long checkResIDInMappingTable(long resourceid) {
		long id = -1;
		String query = "SELECT CONFIGID FROM AM_SAML_ADFS_RESOURCE_MAPPER WHERE RESOURCEID = ?";
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceid);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				id = rs.getLong("CONFIGID");
			}

		} catch (Exception e) {
			AMLog.debug("SAMLAuthenticatorUtil : Exception while checking mapping for resource id : " + resourceid + " :" + e.getMessage());

			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return id;
	}

	public static void updateResourceWithId(long configId, long resourceid) {
		updateResourceWithId(configId, resourceid, false);
	}
	
	/**
	 * Points the resource's mapping at a new config; unlike mapResourceWithId, the config ID comes
	 * first in the parameters. Unless isSyncAction is set, the change is forwarded as
	 * UPDATE_MAPPING with task id 2.
	 */
	public static void updateResourceWithId(long configId, long resourceid, boolean isSyncAction) {

		String query = "UPDATE AM_SAML_ADFS_RESOURCE_MAPPER SET CONFIGID = ? WHERE RESOURCEID = ?";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, configId);
			ps.setLong(2, resourceid);
			AMConnectionPool.executeUpdateStmt(ps);
			if (!isSyncAction) {
				JSONObject values = new JSONObject();
				values.put("configId", configId);
				values.put("resourceId", resourceid);
				syncSAMLAuthenticator(values, "UPDATE_MAPPING", 2);
			}
		} catch (Exception e) {
			AMLog.debug("SAMLAuthenticatorUtil : Exception while updating mapping for resource id : " + resourceid + " :" + e.getMessage());

			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public static void deleteMappingForResourceId(long resourceId) {
		deleteMappingForResourceId(resourceId,false);
	}

	/**
	 * Removes every mapper row for the resource. Unless isSyncAction is set, only the resource ID
	 * is forwarded, as DELETE_MAPPING with task id 3.
	 */
	public static void deleteMappingForResourceId(long resourceId, boolean isSyncAction) {
		String query = "DELETE FROM AM_SAML_ADFS_RESOURCE_MAPPER WHERE RESOURCEID = ?";

		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceId);
			AMConnectionPool.executeUpdateStmt(ps);
			if (!isSyncAction) {
				JSONObject values = new JSONObject();
				values.put("resourceId", resourceId);
				syncSAMLAuthenticator(values, "DELETE_MAPPING", 3);
			}
		} catch (Exception e) {
			AMLog.debug("SAMLAuthenticatorUtil : Exception while deleting mapping for resource id :" + resourceId + " :" + e.getMessage());

			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Deletes the configs whose string IDs are given, binding them as longs from position 1.
	 * Returns the number of rows removed, or 0 on error. Mapper rows are not touched here.
	 */
	public static int deleteSAMLData(String[] configIds) {
		String query = "DELETE FROM AM_SAML_ADFS_DETAILS WHERE CONFIGID";
		PreparedStatement ps = null;
		int response = 0;
		try {
			query += DBQueryUtil.getInPreparedStmt(configIds.length);
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			DBQueryUtil.setStringArrayAsLongValuesInPrepStmt(ps, configIds, 1);
			response = AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorUtil : Exception while deleting the authenticators :" + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return response;
	}
	
	public static void syncSAMLAuthenticator(JSONObject values, String action, int taskId) {
		syncSAMLAuthenticator(values, action, taskId, "All");
	}
	
	/**
	 * On the admin server, adds "Action" to the caller's values object and queues its JSON as a
	 * POST to /AppManager/xml/syncSAMLAuth for serverId, which the short overload sets to "All".
	 * On a managed server, records the matching SQL and its long parameters through
	 * EnterpriseUtil.addUpdateQueryToFile. A server that is neither does nothing.
	 */
	public static void syncSAMLAuthenticator(JSONObject values, String action, int taskId, String serverId) {
		if (EnterpriseUtil.isAdminServer()) {
			try {
				values.put("Action", action);
				String params = values.toString();
				AMLog.info("SAMLAuthenticatorUtil : Syncing SAML ADFS Authenticator data from Admin to Manager server");
				MASSyncUtil.addTasktoSync(params, "/AppManager/xml/syncSAMLAuth", serverId, "POST",
						25, taskId);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("SAMLAuthenticatorUtil : Exception while syncing data from Admin server to the manager server :" + e.getMessage());
			}
		} else if (EnterpriseUtil.isManagedServer()) {
			String query = "";

			try {
				if ("ADD_MAPPING".equalsIgnoreCase(action)) {
					query = "INSERT INTO AM_SAML_ADFS_RESOURCE_MAPPER VALUES (?,?)";
					// The (Long) casts hold because the callers put the IDs as long values, which
					// JSONObject stores as Long.
					EnterpriseUtil.addUpdateQueryToFile(query, new String[] { String.valueOf((Long) values.get("resourceId")), String.valueOf((Long) values.get("configId")) },
							new String[] { "long", "long" });
				} else if ("UPDATE_MAPPING".equalsIgnoreCase(action)) {
					query = "UPDATE AM_SAML_ADFS_RESOURCE_MAPPER SET CONFIGID = ? WHERE RESOURCEID = ?";

					// Parameters follow placeholder order, so UPDATE lists configId before
					// resourceId.
					EnterpriseUtil.addUpdateQueryToFile(query, new String[] { String.valueOf((Long) values.get("configId")), String.valueOf((Long) values.get("resourceId")) },
							new String[] { "long", "long" });
				} else if ("DELETE_MAPPING".equalsIgnoreCase(action)) {
					query = "DELETE FROM AM_SAML_ADFS_RESOURCE_MAPPER WHERE RESOURCEID = ?";

					EnterpriseUtil.addUpdateQueryToFile(query, new String[] { String.valueOf((Long) values.get("resourceId")) }, new String[] { "long" });
				}
				// An unknown action on a managed server records nothing and only reaches this log
				// line.
				AMLog.info("SAMLAuthenticatorUtil : Syncing data from MAS to AAM for Action : " + action);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("SAMLAuthenticatorUtil : Exception while syncing data from MAS to Admin server :" + e.getMessage());
			}
		}
	}
	
	/**
	 * Accepts exactly 200 and every code from 300 to 400 inclusive. For example, 302 and 400 pass,
	 * while 201, 204 and 401 fail.
	 */
	public static boolean checkValidURLResponse(HashMap<String, Object> hm) {
		boolean isValid = true;
		try {
			int responseCode = Integer.parseInt((String) hm.get("responsecode"));
			if (responseCode < 200 || (responseCode > 200 && responseCode < 300) || responseCode > 400) {
				isValid = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorUtil : Exception which checking availability of a URL : " + e.getMessage());
		}
		return isValid;
	}
	
	/**
	 * Start of this server's ID range: 1 on the admin server, otherwise the distributed start
	 * resource ID parsed as a long.
	 */
	public static long getStartResID() {
		long baseID = -1; 
		if(EnterpriseUtil.isAdminServer()) {
			baseID = 1;
		}
		else {
			baseID = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
		}
		return baseID;
	}

	/**
	 * When the config table has no rows, reseeds the CONFIGID counter to getStartResID. It uses a
	 * sequence restart on PostgreSQL, an identity reseed on MSSQL, or AUTO_INCREMENT on MySQL.
	 */
	public static void resetConfigIDStartValue(){
		String query = "Select * from AM_SAML_ADFS_DETAILS";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			if(!rs.next()){
				// No records found in the table
				long startId = getStartResID();
				if (DBQueryUtil.isPgsql()) {
					query = "ALTER SEQUENCE AM_SAML_ADFS_DETAILS_CONFIGID_seq RESTART WITH " + startId;
				} else if (DBQueryUtil.isMssql()) {
					query = "DBCC CHECKIDENT ('AM_SAML_ADFS_DETAILS',RESEED," + startId + ")";
				} else if (DBQueryUtil.isMysql()) {
					query = "ALTER TABLE AM_SAML_ADFS_DETAILS AUTO_INCREMENT =" + startId;
				}
			}
			AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorUtil : Exception while resetting config ID for SAML Authenticator :" + e.getMessage());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	/**
	 * Returns the first resource mapped to this config, or -1 when none is mapped. A null id
	 * throws on unboxing inside the try and also yields -1.
	 */
	public static Long isAuthenticatorInUse(Long id){
		long resourceId = -1;
		String query = "SELECT RESOURCEID FROM AM_SAML_ADFS_RESOURCE_MAPPER WHERE CONFIGID = ?";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, id);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				resourceId = rs.getLong("RESOURCEID");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorService : Error while retrieving data from resource mapper for id : " + id + " : " + e.getMessage());
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceId;
	}
	
	/**
	 * MAX on an empty table is SQL NULL, which getLong reads as 0. So 0 means no configs, and -1
	 * means the query failed.
	 */
	public static long getLastConfigId() {
		long id = -1;
		String query = "SELECT MAX(CONFIGID) as ID from  AM_SAML_ADFS_DETAILS";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				id = rs.getLong("ID");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorService : Exception while get last config id : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return id;
	}
	
	/**
	 * Writes subject and description, but cookies only on success. A failure therefore leaves any
	 * earlier "cookies" entry in place; in authenticate that is the null from the seeding call.
	 */
	public static void generateResult(HashMap<String, Object> result, String subject, String description, List<Cookie> cookies) {
		result.put("subject", subject);
		result.put("description", description);
		if ("success".equals(subject)) {
			result.put("cookies", cookies);
		}
	}
	
	/**
	 * Returns the decoded password for the config, or "" when no row matches or the query fails.
	 * PostgreSQL bytes are converted the same way as in getSAMLDataForId.
	 */
	public static String getSAMLPasswordFromDB(long id) {
		String password = "";
		String query = "SELECT " + DBQueryUtil.decodeBytes("PASSWORD") + " from AM_SAML_ADFS_DETAILS where CONFIGID = ?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, id);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				if (DBQueryUtil.isPgsql()) {
					password = new String(rs.getBytes(1));
				} else {
					password = rs.getString(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAMLAuthenticatorUtil : getPasswordFromDB : Exception while getting data from DB : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return password;
	}
}
