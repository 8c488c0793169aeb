/*
 * Connects to a cloud service-desk API over OAuth and wraps its REST endpoints for requests,
 * lookup lists, CIs, CI types, relationships, integrations and bulk imports. The OAuth client is
 * built either from a grant token during setup (setGrantToken, with tempToken carrying the token
 * between two calls) or, in construct, from a Base64-encoded serialized credential kept in the
 * settings. Most instance methods read the sdpOauthClient field, so construct or setSdpOauthClient
 * must run before them. Each wrapper calls SDPODAPIHandler, checks the response, parses the JSON
 * into a model object and turns failures into TPIException codes. List lookups fetch 100 rows per
 * call and recurse while list_info reports more rows.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.SDPODAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.SDPCloudDao;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICISyncReportHandler;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCI;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIFields;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIMetaInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIType;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODGroup;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODInputData;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODIntegrations;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODItem;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODListInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODNotes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODPortal;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRelationship;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRelationshipType;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequestFieldValues;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequestStatus;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODSearchCriteria;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODSite;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODSubCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODTechnician;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.relationship.PushRelationshipData;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipData;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipDataStore;
import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.util.store.DataStoreFactory;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits configuration, settings, logging and the construct lifecycle hook from TPIService.
 * Implements PushRelationshipData so relationship sync code can push and remove CI relationships
 * through the add and delete relationship methods near the end of the class.
 */
public class SDPODService extends TPIService implements PushRelationshipData{


    /**
     * Token response from the first grant-token exchange, kept between calls to setGrantToken. A
     * call with no portal name fills it. A later call with a portal name reuses it instead of
     * redeeming the same grant token again, then sets it back to null.
     */
    private TokenResponse tempToken;

    /**
     * Client used by every method that does not take an OauthClient argument. construct fills it
     * from the stored credential, or a caller sets it directly; methods that take a client
     * parameter shadow it and ignore this field.
     */
    private OauthClient sdpOauthClient;

    /**
     * Leaves the configuration unset; the OAuth client must then be supplied through
     * setSdpOauthClient before any API call.
     */
    public SDPODService() {
    }

    /**
     * Passes the factory configuration to TPIService, which supplies the settings, configuration
     * handler and HTTP client used below.
     */
    public SDPODService(TPIServiceFactoryModel aConfig) {
        super(aConfig);
    }

    public void setSdpOauthClient(OauthClient sdpOauthClient) {
        this.sdpOauthClient = sdpOauthClient;
    }

    public OauthClient getSdpOauthClient() {
        return sdpOauthClient;
    }

    /**
     * Builds the browser authorization URL by putting the configured OAuth client id in place of
     * the OAUTH_CLIENT_ID placeholder. Unlike the token and auth URLs in setGrantToken, this URL
     * does not depend on the OnDemandDomain setting.
     */
    public String getConfigURL() throws TPIException {
        String returnURL = "";
        returnURL = "https://accounts.zoho.com/oauth/v2/auth?scope=SDPOnDemand.cmdb.ALL,SDPOnDemand.assets.ALL,SDPOnDemand.general.ALL,SDPOnDemand.requests.ALL,SDPOnDemand.setup.ALL,SDPOnDemand.users.ALL&client_id=OAUTH_CLIENT_ID&response_type=code&access_type=offline&redirect_uri=https://www.vendor.example/network-monitoring/integration-sdpod.html&prompt=consent".replace("OAUTH_CLIENT_ID", getConfHandler().getSdp_oauth_client_id());
        return returnURL;
    }

    /**
     * Exchanges a grant token for an OAuth client in two steps. Step one, with an empty or null
     * portalName, redeems the grant token, stores the response in tempToken and throws if the
     * response carries an "error". Step two, with a portalName, rebuilds the client from that
     * stored token and clears tempToken; only if nothing is stored does it redeem the grant token
     * again. Example: call with ("abc", "", ".com") to list portals, then with ("abc", "myportal",
     * ".com") to keep the client without a second exchange.
     */
    public OauthClient setGrantToken(String grantToken, String portalName, String domain) throws TPIException {
        OauthClient oauthClient = null;
        try {
            // A non-empty portal name marks the second step, after the user has picked a portal.
            if (portalName != null && !portalName.equals("")) {
                // Reuses the token from step one only when it holds a non-empty access token; a
                // response that was only an error falls through to a fresh exchange.
                if (tempToken != null && tempToken.getAccessToken() != null && !tempToken.getAccessToken().equals("")) {
                    oauthClient = new OauthClient.Builder(getConfHandler().getSdp_oauth_client_id(), getConfHandler().getSdp_oauth_client_token(), SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/token", SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/auth", "SDPODTEMP").setScopes("SDPOnDemand.cmdb.ALL,SDPOnDemand.assets.ALL,SDPOnDemand.general.ALL,SDPOnDemand.requests.ALL,SDPOnDemand.setup.ALL,SDPOnDemand.users.ALL").setHTTPClient(getHttpClient().getHttpClient()).setRedirectURI("https://www.vendor.example/network-monitoring/integration-sdpod.html").setTokenRepsonse(tempToken).build();
                    // Cleared so that the next setup starts with a new exchange instead of this
                    // token.
                    tempToken = null;
                } else {
                    oauthClient = new OauthClient.Builder(getConfHandler().getSdp_oauth_client_id(), getConfHandler().getSdp_oauth_client_token(), SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/token", SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/auth", "SDPODTEMP").setScopes("SDPOnDemand.cmdb.ALL,SDPOnDemand.assets.ALL,SDPOnDemand.general.ALL,SDPOnDemand.requests.ALL,SDPOnDemand.setup.ALL,SDPOnDemand.users.ALL").setHTTPClient(getHttpClient().getHttpClient()).setRedirectURI("https://www.vendor.example/network-monitoring/integration-sdpod.html").setGrantToken(grantToken).build();
                    // Stored for a possible later call. This branch does not check the response
                    // for an "error" member.
                    tempToken = oauthClient.getTokenResponse();
                }
            } else {
                // First step. The "SDPODTEMP" store id keeps this setup client apart from the
                // "SDPOD" client that initializeOauthClient builds for normal use.
                oauthClient = new OauthClient.Builder(getConfHandler().getSdp_oauth_client_id(), getConfHandler().getSdp_oauth_client_token(), SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/token", SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/auth", "SDPODTEMP").setScopes("SDPOnDemand.cmdb.ALL,SDPOnDemand.assets.ALL,SDPOnDemand.general.ALL,SDPOnDemand.requests.ALL,SDPOnDemand.setup.ALL,SDPOnDemand.users.ALL").setHTTPClient(getHttpClient().getHttpClient()).setRedirectURI("https://www.vendor.example/network-monitoring/integration-sdpod.html").setGrantToken(grantToken).build();
                tempToken = oauthClient.getTokenResponse();
                // The token response is read as JSON so that an "error" member returned by the
                // token endpoint can be checked.
                JSONObject object = new JSONObject(tempToken);
                // "invalid_code" becomes the invalid_granttoken code; any other error becomes
                // connection_err. Both use the SDP OD error code, so the caller can tell a bad
                // grant token from a connection problem.
                if (object.has("error") && object.get("error").equals("invalid_code")) {
                    throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("invalid_granttoken"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
                } else if (object.has("error")) {
                    throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("connection_err"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
                }
            }

        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException exe) {
            getTpilogerr().log(Level.INFO, "SDP OD : " + exe.getMessage());
            getTpilogerr().log(Level.INFO, "Class Name : " + DataStoreFactory.class);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        } catch (MalformedURLException malex) {
            getTpilogerr().log(Level.INFO, "SDP OD : " + malex.getMessage());
            getTpilogerr().log(Level.INFO, "SDPOD_TOKEN_SERVER_URL : " + SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/token");
            getTpilogerr().log(Level.INFO, "SDPOD_AUTH_SERVER_URL : " + SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/auth");
            getTpilogerr().log(Level.INFO, "SDPOD_REDIRECT_URI : https://www.vendor.example/network-monitoring/integration-sdpod.html");
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        } catch (IOException ioexe) {
            getTpilogerr().log(Level.INFO, "SDP OD : " + ioexe.getMessage());
            // tempToken may still hold a response from an earlier call, because an I/O failure can
            // happen before this call assigns it.
            JSONObject tempObject = new JSONObject(tempToken);
            try {
                if (tempObject.has("error") && tempObject.get("error").equals("invalid_code")) {
                    throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("invalid_granttoken"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
                }

            } catch (JSONException e) {
                // A JSON failure while inspecting the token becomes a TPIException carrying the
                // exception text.
                throw new TPIException(e.toString(), e.getMessage());
            }
            // retry building the client once after the I/O failure
            try {
                // The retry repeats the same three-way choice as the main path. Every failure
                // inside it, including the invalid_granttoken thrown at 149, is caught by the
                // catch-all below and reported as connection_err.
                if (portalName != null && !portalName.equals("")) {
                    if (tempToken != null && tempToken.getAccessToken() != null && !tempToken.getAccessToken().equals("")) {
                        oauthClient = new OauthClient.Builder(getConfHandler().getSdp_oauth_client_id(), getConfHandler().getSdp_oauth_client_token(), SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/token", SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/auth", "SDPODTEMP").setScopes("SDPOnDemand.cmdb.ALL,SDPOnDemand.assets.ALL,SDPOnDemand.general.ALL,SDPOnDemand.requests.ALL,SDPOnDemand.setup.ALL,SDPOnDemand.users.ALL").setHTTPClient(getHttpClient().getHttpClient()).setRedirectURI("https://www.vendor.example/network-monitoring/integration-sdpod.html").setTokenRepsonse(tempToken).build();
                        tempToken = null;
                    } else {
                        oauthClient = new OauthClient.Builder(getConfHandler().getSdp_oauth_client_id(), getConfHandler().getSdp_oauth_client_token(), SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/token", SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/auth", "SDPODTEMP").setScopes("SDPOnDemand.cmdb.ALL,SDPOnDemand.assets.ALL,SDPOnDemand.general.ALL,SDPOnDemand.requests.ALL,SDPOnDemand.setup.ALL,SDPOnDemand.users.ALL").setHTTPClient(getHttpClient().getHttpClient()).setRedirectURI("https://www.vendor.example/network-monitoring/integration-sdpod.html").setGrantToken(grantToken).build();
                        tempToken = oauthClient.getTokenResponse();
                    }
                } else {
                    oauthClient = new OauthClient.Builder(getConfHandler().getSdp_oauth_client_id(), getConfHandler().getSdp_oauth_client_token(), SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/token", SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/auth", "SDPODTEMP").setScopes("SDPOnDemand.cmdb.ALL,SDPOnDemand.assets.ALL,SDPOnDemand.general.ALL,SDPOnDemand.requests.ALL,SDPOnDemand.setup.ALL,SDPOnDemand.users.ALL").setHTTPClient(getHttpClient().getHttpClient()).setRedirectURI("https://www.vendor.example/network-monitoring/integration-sdpod.html").setGrantToken(grantToken).build();
                    tempToken = oauthClient.getTokenResponse();
                    JSONObject object = new JSONObject(tempToken);
                    if (object.has("error") && object.get("error").equals("invalid_code")) {
                        throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("invalid_granttoken"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
                    } else if (object.has("error")) {
                        throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("connection_err"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
                    }
                }
            } catch (Exception ex) {
                throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("connection_err"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
            }
        } catch (JSONException ex) {
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        } catch (TPIException ex) {
            getTpilogerr().log(Level.INFO, "SDP OD : Exception while getting auth token " + ex);
            throw ex;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP OD :: Exception while setting grant token " + e);
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("connection_err"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return oauthClient;
    }

    /**
     * Rebuilds the working OAuth client from settings. The apikey field holds a Base64 string of a
     * serialized StoredCredential. It is decoded, read back into an object, and its access and
     * refresh tokens are copied into a TokenResponse that seeds the client, which is then
     * refreshed at once. If the settings, product name or apikey is missing, nothing happens and
     * sdpOauthClient keeps its previous value.
     */
    private void initializeOauthClient(String domain) throws TPIException {
        if (getTpiSettings() != null && getTpiSettings().getProductName() != null && getTpiSettings().getApikey() != null) {
            ObjectInputStream objectInputStream = null;
            TokenResponse tokenResponse = new TokenResponse();
            try {
                // The stream comes from a shared factory in TPIConstants instead of a plain
                // ObjectInputStream, so changes to how credentials are read belong there.
                objectInputStream = TPIConstants.getObjectInputStreamHandler().getObjectInputStream(
                        new ByteArrayInputStream(Base64.getDecoder().decode(getTpiSettings().getApikey())));
                StoredCredential storedCredential = (StoredCredential) objectInputStream.readObject();
                // Closed here after a successful read and again in finally. A second close has no
                // effect on a stream that is already closed.
                objectInputStream.close();
                tokenResponse.setAccessToken(storedCredential.getAccessToken());
                tokenResponse.setRefreshToken(storedCredential.getRefreshToken());
                // StoredCredential keeps only the tokens and the expiry, so the scope and the
                // Bearer type are filled in by hand to make a complete TokenResponse.
                tokenResponse.setScope("SDPOnDemand.cmdb.ALL,SDPOnDemand.assets.ALL,SDPOnDemand.general.ALL,SDPOnDemand.requests.ALL,SDPOnDemand.setup.ALL,SDPOnDemand.users.ALL");
                tokenResponse.setTokenType("Bearer");
                OpManagerHTTPClient httpClient = getHttpClient();
                // Assigns the shared field that every later API call in this class reads.
                sdpOauthClient = new OauthClient.Builder(getConfHandler().getSdp_oauth_client_id(), getConfHandler().getSdp_oauth_client_token(), SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/token", SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/auth", "SDPOD").setScopes("SDPOnDemand.cmdb.ALL,SDPOnDemand.assets.ALL,SDPOnDemand.general.ALL,SDPOnDemand.requests.ALL,SDPOnDemand.setup.ALL,SDPOnDemand.users.ALL").setHTTPClient(httpClient.getHttpClient()).setRedirectURI("https://www.vendor.example/network-monitoring/integration-sdpod.html").setTokenRepsonse(tokenResponse).build();
                // The refresh fetches a fresh access token straight away, so the stored token may
                // be stale. If the refresh fails, an IOException is raised and reported as
                // internal_error.
                sdpOauthClient.getCredential().refreshToken();
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException cnfex) {
                getTpilogerr().log(Level.SEVERE, "SDP OD :: " + cnfex.getMessage());
                getTpilogerr().log(Level.SEVERE, "Class Name: " + StoredCredential.class);
                throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
            } catch (MalformedURLException malexe) {
                getTpilogerr().log(Level.SEVERE, "SDP OD :: " + malexe.getMessage());
                getTpilogerr().log(Level.INFO, "SDPOD_TOKEN_SERVER_URL : https://accounts.internal.example/oauth/v2/token");
                getTpilogerr().log(Level.INFO, "SDPOD_AUTH_SERVER_URL : https://accounts.internal.example/oauth/v2/auth");
                getTpilogerr().log(Level.INFO, "SDPOD_REDIRECT_URI : https://www.vendor.example/network-monitoring/install-slack.html");
                throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
            } catch (IOException ioexe) {
                getTpilogerr().log(Level.SEVERE, "SDP OD :: " + ioexe.getMessage());
                getTpilogerr().log(Level.SEVERE, "TokenResponse type : " + tokenResponse.getTokenType());
                throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
            } finally {
                try {
                    if (objectInputStream != null) {
                        objectInputStream.close();
                    }
                } catch (IOException e) {
                    getTpilogerr().log(Level.SEVERE, "SDP OD :: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Takes the client and base URL as arguments instead of reading the field and settings, so it
     * can be called with the client returned by setGrantToken before any portal is saved. Each
     * entry of the "portals" array must have string "name", "display_name" and "portal_type"
     * members; a missing member raises JSONException, which becomes unexpected_error.
     */
    public TPIModelList<SDPODPortal> getPortals(OauthClient sdpOauthClient, String baseUrl) throws TPIException {
        TPIModelList<SDPODPortal> portalsList = new TPIModelList<>();
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.getSDPOnDemandPortals(sdpOauthClient, baseUrl);
            if (response.isSuccess()) {
                JSONObject object = new JSONObject(response.getContent());
                // The portals array is looked up again on every pass; for n portals that is 2n+1
                // lookups of the same key.
                for (int i = 0; i < object.getJSONArray("portals").length(); i++) {
                    JSONObject valuedObj = object.getJSONArray("portals").getJSONObject(i);
                    SDPODPortal sdpodPortal = new SDPODPortal((String) valuedObj.get("name"), (String) valuedObj.get("display_name"), (String) valuedObj.get("portal_type"));
                    portalsList.add(sdpodPortal);
                }
            } else {
                // Uses the generic TPI error table and code, not the SDP OD ones used elsewhere in
                // this method.
                throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"), TPIConstants.TPI_COMMON_ERROR_CODE);
            }
        } catch (JSONException ex) {
            getTpilogerr().log(Level.SEVERE, "SDP OD :: " + ex.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, " Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return portalsList;
    }

    /**
     * Creates a request. A success or 201 response whose body has a "request" member is parsed,
     * and the entity and creation time are copied from the input onto the result, so the caller
     * keeps its own values for those two fields. A 2xx body without "request" throws
     * addrequest_failed with the raw body. Any other status returns null without throwing; for
     * example, a 400 reply yields null.
     */
    public SDPODRequest addRequest(SDPODRequest reqObj, String portalName) throws TPIException {
        SDPODRequest sdpodRequest = null;
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.addSDPODRequest(sdpOauthClient, reqObj, portalName, getTpiSettings().getServerURL());
            if (response.isSuccess() || (response.getStatusCode() == 201)) {
                JSONObject object = new JSONObject(response.getContent());
                if (object.has("request")) {
                    sdpodRequest = SDPODRequest.responseToObject(object.getJSONObject("request"));
                    sdpodRequest.setEntity(reqObj.getEntity());
                    sdpodRequest.setCreateTime(reqObj.getCreateTime());
                } else {
                    throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("addrequest_failed"), response.getContent());
                }
            }
        } catch (JSONException jsonex) {
            getTpilogerr().log(Level.SEVERE, "SDP OD :: " + jsonex.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return sdpodRequest;
    }

    /**
     * Adds a note and returns the same request object it was given, now holding the parsed note,
     * the notes-updated flag and the display id. The display id is read from the "request" object
     * nested inside "request_note". A success body without "request_note" returns the request
     * unchanged. Any other status throws alterrequest_failed with the body.
     */
    public SDPODRequest addNotes(SDPODRequest request, String portalName) throws TPIException {
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.addNotestoSDPODRequest(sdpOauthClient, request, portalName, getTpiSettings().getServerURL());
            if (response.isSuccess() || response.getStatusLine().getStatusCode() == 201) {
                JSONObject object = new JSONObject(response.getContent());
                if (object.has("request_note")) {
                    SDPODNotes reqNote = SDPODNotes.responseToObject(object.getJSONObject("request_note"));
                    request.setNotes(reqNote);
                    request.setNotesUpdated(true);
                    request.setDisplayId(object.getJSONObject("request_note").getJSONObject("request").getString("display_id"));
                }
            } else {
                throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("alterrequest_failed"), response.getContent());
            }
        } catch (JSONException jsonex) {
            getTpilogerr().log(Level.SEVERE, "SDP OD :: " + jsonex.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return request;
    }

    /**
     * Changes status, or closes the request when isCloseRequest is true. Even a 2xx reply can
     * report failure: when response_status.status is not "success", its "messages" array is
     * appended to the error text and the request-update error code is used. Returns the parsed
     * request with statusChanged set, or null when the body has no "request" member.
     */
    public SDPODRequest changeRequestStatus(SDPODRequest obj, String portalName, boolean isCloseRequest) throws TPIException {
        SDPODRequest responseObject = null;
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.changeSDPODRequestStatus(sdpOauthClient, obj, portalName, getTpiSettings().getServerURL(), isCloseRequest);
            if (response.isSuccess() || response.getStatusLine().getStatusCode() == 201) {
                JSONObject object = new JSONObject(response.getContent());
                if (object.has("response_status") && !object.getJSONObject("response_status").getString("status").equals("success")) {
                    throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("alterrequest_failed") + object.getJSONObject("response_status").getJSONArray("messages"), TPIConstants.SDP_OD_REQUEST_UPDATE_ERROR);
                }
                if (object.has("request")) {
                    responseObject = SDPODRequest.responseToObject(object.getJSONObject("request"));
                    responseObject.setStatusChanged(true);
                }
            } else {
                throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("alterrequest_failed"), response.getContent());
            }
        } catch (JSONException jsonex) {
            getTpilogerr().log(Level.SEVERE, "SDP OD :: " + jsonex.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return responseObject;
    }

    /**
     * Fetches one request. An error body whose response_status has a status_code uses that number
     * as the TPIException code. checkRequestAvailability depends on this to recognize a 404 for a
     * missing request.
     */
    private SDPODRequest getRequestDetails(SDPODRequest sdpodRequest, String portalName) throws TPIException {
        OpManagerResponse response = null;
        SDPODRequest returnRequest = null;
        try {
            response = SDPODAPIHandler.getRequestDetails(sdpOauthClient, sdpodRequest, portalName, getTpiSettings().getServerURL());
            if (response.isSuccess()) {
                JSONObject obj = new JSONObject(response.getContent());
                if (obj.has("request")) {
                    returnRequest = SDPODRequest.responseToObject(obj.getJSONObject("request"));
                } else if (obj.has("response_status")) {
                    throw new TPIException(obj.getJSONObject("response_status").getString("status"), obj.getJSONObject("response_status").getInt("status_code"));
                } else {
                    throw new TPIException("Error in getting request details", TPIConstants.SDP_OD_COMMON_ERROR_CODE);
                }
            } else {
                throw new TPIException("Error in getting request details", TPIConstants.SDP_OD_COMMON_ERROR_CODE);
            }
        } catch (JSONException jsonexe) {
            getTpilogerr().log(Level.SEVERE, "SDP OnDemand :: " + jsonexe.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return returnRequest;
    }

    /**
     * Fails with the TPIException from getRequestDetails when the request cannot be fetched, so it
     * cannot tell a missing request from a live one.
     */
    public boolean isRequestTrashed(SDPODRequest request, String portalName) throws TPIException {
        SDPODRequest req = getRequestDetails(request, portalName);
        boolean isTrashed = req.getTrashed();
        return isTrashed;
    }

    /**
     * Returns false only when a TPIException with code 404 arises, either from the handler or from
     * a response_status whose status_code is 404. When the request is found the result is true;
     * any other failure is rethrown. Example: a body of
     * {"response_status":{"status":"failed","status_code":404}} gives false.
     */
    public boolean checkRequestAvailability(String woID, String portalName) throws TPIException {
        boolean isAvailable = true;
        try {
            OpManagerResponse response = null;
            response = SDPODAPIHandler.checkRequestAvailability(sdpOauthClient, woID, portalName, getTpiSettings().getServerURL());
            if (response.isSuccess()) {
                JSONObject obj = new JSONObject(response.getContent());
                if (obj.has("request")) {
                    SDPODRequest request = SDPODRequest.responseToObject(obj.getJSONObject("request"));
                    if (request != null) {
                        if (request.getStatusId() != null && !request.getStatusId().equals("")) {
                            isAvailable = true;
                        }
                    }

                } else if (obj.has("response_status")) {
                    throw new TPIException(obj.getJSONObject("response_status").getString("status"), obj.getJSONObject("response_status").getInt("status_code"));
                } else {
                    throw new TPIException("Error in getting request details", TPIConstants.SDP_OD_COMMON_ERROR_CODE);
                }
            } else {
                throw new TPIException("Error in getting request details", TPIConstants.SDP_OD_COMMON_ERROR_CODE);
            }
        } catch (TPIException ex) {
            if ((ex.getErrorCode() == 404)) {
                return false;
            } else {
                throw ex;
            }
        }
        return isAvailable;
    }

    /**
     * True only when the request is not trashed, closedStatusId is not null and the request's
     * status id is not in that list. Example: status "3" with closed ids ["3","4"] gives false,
     * and a null list always gives false.
     */
    public boolean checkTicketValidity(SDPODRequest sdpodRequest, String portalName, List<String> closedStatusId) throws TPIException {
        boolean canAddNotes = false;
        SDPODRequest req = getRequestDetails(sdpodRequest, portalName);
        boolean isDeleted = req.getTrashed();
        if (!isDeleted && closedStatusId != null) {
            if (!closedStatusId.contains(req.getStatusId())) {
                canAddNotes = true;
            }
        }
        return canAddNotes;
    }

    /**
     * Reads list_info.has_more_rows from a successful, non-empty response. Any parse problem is
     * logged and gives false, so pagination stops instead of failing.
     */
    private boolean hasMoreRows(OpManagerResponse response) {
        boolean hasMoreRows = false;
        try {
            if (response != null && response.isSuccess() && response.getContent() != null && !response.getContent().equals("")) {
                JSONObject object = new JSONObject(response.getContent());
                if (object.has("list_info")) {
                    hasMoreRows = object.getJSONObject("list_info").getBoolean("has_more_rows");
                }
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "Exception while getting in hasMoreRows() " + e.getMessage());
        }
        return hasMoreRows;
    }

    /**
     * Reads the portal from the OnDemandPortal setting and starts at page 1 with a new list.
     */
    public TPIModelList<SDPODCategory> getAllCategories() throws TPIException {
        TPIModelList<SDPODCategory> categoryList = new TPIModelList<>();
        return getAllCategories(getTpiSettings().getTPIPropValueWithKey("OnDemandPortal"), 1, categoryList);
    }

    /**
     * Page n asks for 100 rows starting at 100*(n-1)+1; page 3, for example, starts at row 201.
     * Each page adds to the same list and calls itself with n+1 while has_more_rows is true, so
     * each extra page adds one level of recursion. A non-success page stops quietly and keeps what
     * was collected; any exception becomes error_fetching_values with the cause message appended.
     */
    private TPIModelList<SDPODCategory> getAllCategories(String portalName, int paginationCount, TPIModelList<SDPODCategory> categoryList) throws TPIException {
        OpManagerResponse response = null;
        try {
            SDPODInputData inputData = new SDPODInputData();
            SDPODListInfo listInfo = new SDPODListInfo();
            if (paginationCount == 1) {
                // Clearing on page 1 makes a reused list start empty; later pages must not clear
                // it.
                categoryList.clear();
                listInfo.setStart_index(1);
            } else {
                listInfo.setStart_index((100 * (paginationCount - 1)) + 1);
            }
            listInfo.setRow_count(100);
            inputData.setList_info(listInfo);
            response = SDPODAPIHandler.getCategories(sdpOauthClient, portalName, getTpiSettings().getServerURL(), inputData);
            // This is the only pager that also guards against a null response; the others call
            // isSuccess directly.
            if (response != null && response.isSuccess()) {
                categoryList.addAll(SDPODCategory.responseToList(response));
                if (hasMoreRows(response)) {
                    paginationCount++;
                    // The return value is ignored because the list is shared by reference and
                    // already holds the new rows.
                    getAllCategories(portalName, paginationCount, categoryList);
                }
            }
        } catch (Exception e) {
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values") + " \n" + e.getMessage(), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return categoryList;
    }

    /**
     * Same portal setting and page-1 start as getAllCategories.
     */
    public TPIModelList<SDPODSite> getAllSites() throws TPIException {
        TPIModelList<SDPODSite> sitesList = new TPIModelList<>();
        return getAllSites(getTpiSettings().getTPIPropValueWithKey("OnDemandPortal"), 1, sitesList);
    }

    /**
     * Uses the same 100-row paging and shared-list recursion as getAllCategories, against the
     * sites endpoint.
     */
    private TPIModelList<SDPODSite> getAllSites(String portalName, int paginationCount, TPIModelList<SDPODSite> sites) throws TPIException {
        OpManagerResponse response = null;
        try {
            SDPODInputData inputData = new SDPODInputData();
            SDPODListInfo listInfo = new SDPODListInfo();
            if (paginationCount == 1) {
                sites.clear();
                listInfo.setStart_index(1);
            } else {
                listInfo.setStart_index((100 * (paginationCount - 1)) + 1);
            }
            listInfo.setRow_count(100);
            inputData.setList_info(listInfo);
            response = SDPODAPIHandler.getSites(sdpOauthClient, portalName, getTpiSettings().getServerURL(), inputData);
            if (response.isSuccess()) {
                sites.addAll(SDPODSite.responseToList(response));
                if (hasMoreRows(response)) {
                    paginationCount++;
                    getAllSites(portalName, paginationCount, sites);
                }
            }
        } catch (Exception e) {
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values") + " \n" + e.getMessage(), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return sites;
    }

    /**
     * Both ids may be null or empty; the criteria built in the helper depend on which ones are
     * set.
     */
    public TPIModelList<SDPODTechnician> getAllTechnicians(String groupId, String siteId) throws TPIException {
        TPIModelList<SDPODTechnician> technicians = new TPIModelList<>();
        return getAllTechnicians(getTpiSettings().getTPIPropValueWithKey("OnDemandPortal"), groupId, siteId, 1, technicians);
    }

    /**
     * Pages through technicians with filter criteria. With a siteId, the criterion is groups.id
     * equal to groupId; the siteId value itself is not sent. With only a groupId, two criteria are
     * sent: sites equal to JSON null, joined with AND to groups containing an object whose id is
     * groupId. With neither, the criteria list is empty and every technician is returned.
     */
    private TPIModelList<SDPODTechnician> getAllTechnicians(String portalName, String groupId, String siteId, int paginationCount, TPIModelList<SDPODTechnician> technicians) throws TPIException {
        OpManagerResponse response = null;
        try {
            SDPODInputData inputData = new SDPODInputData();
            SDPODListInfo listInfo = new SDPODListInfo();
            if (paginationCount == 1) {
                technicians.clear();
                listInfo.setStart_index(1);
            } else {
                listInfo.setStart_index((100 * (paginationCount - 1)) + 1);
            }
            TPIModelList<SDPODSearchCriteria> criteriaList = new TPIModelList<>();
            if (siteId != null && !siteId.equals("")) {
                SDPODSearchCriteria searchCriteria = new SDPODSearchCriteria("groups.id", "is", new JSONArray().put(groupId));
                criteriaList.add(searchCriteria);
            } else if (groupId != null && !groupId.equals("")) {
                SDPODSearchCriteria searchCriteria = new SDPODSearchCriteria("groups", "is", "AND", new JSONArray().put(new JSONObject().put("id", groupId)));
                // JSONObject.NULL is serialized as JSON null, so this matches technicians that are
                // not tied to any site.
                SDPODSearchCriteria outerCriteria = new SDPODSearchCriteria("sites", "is", new JSONArray().put(JSONObject.NULL));
                criteriaList.add(outerCriteria);
                criteriaList.add(searchCriteria);
            }
            listInfo.setCriteriaList(criteriaList);
            listInfo.setRow_count(100);
            inputData.setList_info(listInfo);
            response = SDPODAPIHandler.getTechnicians(sdpOauthClient, portalName, inputData, getTpiSettings().getServerURL());
            if (response.isSuccess()) {
                technicians.addAll(SDPODTechnician.responseToList(response));
                if (hasMoreRows(response)) {
                    paginationCount++;
                    getAllTechnicians(portalName, groupId, siteId, paginationCount, technicians);
                }
            }
        } catch (Exception e) {
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values") + " \n" + e.getMessage(), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return technicians;
    }

    /**
     * Returns null when the reply is not a success. Parsing happens in the SDPODRequestFieldValues
     * constructor; a JSONException from it becomes unexpected_error.
     */
    public SDPODRequestFieldValues getRequestFieldValues() throws TPIException {
        SDPODRequestFieldValues requestFieldValues = null;
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.getRequestFieldValues(sdpOauthClient, getTpiSettings().getTPIPropValueWithKey("OnDemandPortal"), getTpiSettings().getServerURL());
            if (response.isSuccess()) {
                requestFieldValues = new SDPODRequestFieldValues(response);
            }
        } catch (JSONException ex) {
            getTpilogerr().log(Level.SEVERE, "SDP OnDemand :: " + ex.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return requestFieldValues;
    }

    /**
     * Makes a single call with no paging, returns null on a non-success reply, and lets handler
     * TPIExceptions through unchanged.
     */
    public TPIModelList<SDPODRequestStatus> getAllRequestStatus() throws TPIException {
        TPIModelList<SDPODRequestStatus> statusList = null;
        OpManagerResponse response = null;
        response = SDPODAPIHandler.getAllRequestStatus(sdpOauthClient, getTpiSettings().getTPIPropValueWithKey("OnDemandPortal"), getTpiSettings().getServerURL());
        if (response.isSuccess()) {
            statusList = SDPODRequestStatus.responseToList(response);
        }
        return statusList;
    }

    /**
     * Lists the subcategories under categoryId for the configured portal.
     */
    public TPIModelList<SDPODSubCategory> getAllSubCategories(String categoryId) throws TPIException {
        TPIModelList<SDPODSubCategory> subCategories = new TPIModelList<>();
        return getAllSubCategories(categoryId, getTpiSettings().getTPIPropValueWithKey("OnDemandPortal"), 1, subCategories);
    }

    /**
     * Uses the same 100-row paging and shared-list recursion as getAllCategories, with categoryId
     * passed on every page.
     */
    private TPIModelList<SDPODSubCategory> getAllSubCategories(String categoryId, String portalName, int paginationCount, TPIModelList<SDPODSubCategory> subCategories) throws TPIException {
        OpManagerResponse response = null;
        try {
            SDPODInputData inputData = new SDPODInputData();
            SDPODListInfo listInfo = new SDPODListInfo();
            if (paginationCount == 1) {
                subCategories.clear();
                listInfo.setStart_index(1);
            } else {
                listInfo.setStart_index((100 * (paginationCount - 1)) + 1);
            }
            listInfo.setRow_count(100);
            inputData.setList_info(listInfo);
            response = SDPODAPIHandler.getSubCategories(sdpOauthClient, categoryId, portalName, getTpiSettings().getServerURL(), inputData);
            if (response.isSuccess()) {
                subCategories.addAll(SDPODSubCategory.responseToList(response));
                if (hasMoreRows(response)) {
                    paginationCount++;
                    getAllSubCategories(categoryId, portalName, paginationCount, subCategories);
                }
            }
        } catch (Exception e) {
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values") + " \n" + e.getMessage(), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return subCategories;
    }

    /**
     * Lists the items under the given category and subcategory pair for the configured portal.
     */
    public TPIModelList<SDPODItem> getAllItems(String categoryId, String subCategoryId) throws TPIException {
        TPIModelList<SDPODItem> items = new TPIModelList<>();
        return getAllItems(categoryId, subCategoryId, getTpiSettings().getTPIPropValueWithKey("OnDemandPortal"), 1, items);
    }

    /**
     * Uses the same paging scheme, with both parent ids passed on every page.
     */
    private TPIModelList<SDPODItem> getAllItems(String categoryId, String subCategoryId, String portalName, int paginationCount, TPIModelList<SDPODItem> items) throws TPIException {
        OpManagerResponse response = null;
        try {
            SDPODInputData inputData = new SDPODInputData();
            SDPODListInfo listInfo = new SDPODListInfo();
            if (paginationCount == 1) {
                items.clear();
                listInfo.setStart_index(1);
            } else {
                listInfo.setStart_index((100 * (paginationCount - 1)) + 1);
            }
            listInfo.setRow_count(100);
            inputData.setList_info(listInfo);
            response = SDPODAPIHandler.getItems(sdpOauthClient, categoryId, subCategoryId, portalName, getTpiSettings().getServerURL(), inputData);
            if (response.isSuccess()) {
                items.addAll(SDPODItem.responseToList(response));
                if (hasMoreRows(response)) {
                    paginationCount++;
                    getAllItems(categoryId, subCategoryId, portalName, paginationCount, items);
                }
            }
        } catch (Exception e) {
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values") + " \n" + e.getMessage(), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return items;
    }

    /**
     * A null site makes the filter match groups with no site.
     */
    public TPIModelList<SDPODGroup> getAllGroups() throws TPIException {
        TPIModelList<SDPODGroup> groups = new TPIModelList<>();
        return getAllGroups(null, getTpiSettings().getTPIPropValueWithKey("OnDemandPortal"), 1, groups);
    }

    public TPIModelList<SDPODGroup> getAllGroups(String siteId) throws TPIException {
        TPIModelList<SDPODGroup> groups = new TPIModelList<>();
        return getAllGroups(siteId, getTpiSettings().getTPIPropValueWithKey("OnDemandPortal"), 1, groups);
    }

    /**
     * Pages through groups filtered by site: a non-empty siteId matches that site, and otherwise
     * the criterion is site equal to JSON null. On page 1 the argument list is replaced by a new
     * one, so the caller's list is left untouched and the returned list is the new one. Later
     * pages receive and fill that new list through the recursive call.
     */
    public TPIModelList<SDPODGroup> getAllGroups(String siteId, String portalName, int paginationCount, TPIModelList<SDPODGroup> groups) throws TPIException {
        OpManagerResponse response = null;
        try {
            SDPODInputData inputData = new SDPODInputData();
            SDPODListInfo listInfo = new SDPODListInfo();
            if (paginationCount == 1) {
                groups = new TPIModelList<>();
                listInfo.setStart_index(1);
            } else {
                listInfo.setStart_index((100 * (paginationCount - 1)) + 1);
            }
            TPIModelList<SDPODSearchCriteria> criteriaList = new TPIModelList<>();
            SDPODSearchCriteria criteria = null;
            if (siteId != null && !siteId.isEmpty()) {
                criteria = new SDPODSearchCriteria("site", "is", new JSONArray().put(siteId));
            } else {
                criteria = new SDPODSearchCriteria("site", "is", new JSONArray().put(JSONObject.NULL));
            }
            criteriaList.add(criteria);
            listInfo.setCriteriaList(criteriaList);
            listInfo.setRow_count(100);
            inputData.setList_info(listInfo);
            response = SDPODAPIHandler.getGroups(sdpOauthClient, portalName, inputData, getTpiSettings().getServerURL());
            if (response.isSuccess()) {
                groups.addAll(SDPODGroup.responseToList(response));
                if (hasMoreRows(response)) {
                    paginationCount++;
                    getAllGroups(siteId, portalName, paginationCount, groups);
                }
            }
        } catch (Exception e) {
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values") + " \n" + e.getMessage(), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return groups;
    }

    /**
     * Starts paging at page 1 with an empty array; the helper builds its own list_info for each
     * page.
     */
    public JSONArray getCITypes(OauthClient sdpOauthClient, String portalName, SDPODInputData input_data) throws TPIException {
        JSONArray citypes = new JSONArray();
        return getCITypes(sdpOauthClient, portalName, 1, citypes);
    }

    /**
     * Collects CI type JSON objects page by page into one array. The rows are parsed by
     * SDPODCIType.responseToList before the success check. The more-rows test is done inline: it
     * needs list_info and has_more_rows both present and true, otherwise paging stops.
     */
    public JSONArray getCITypes(OauthClient sdpOauthClient, String portalName, int paginationCount, JSONArray citypes) throws TPIException {
        OpManagerResponse response = null;

        try {
            SDPODInputData inputData = new SDPODInputData();
            SDPODListInfo listInfo = new SDPODListInfo();
            if (paginationCount == 1) {
                // As in getAllGroups, page 1 starts a new array instead of filling the one passed
                // in.
                citypes = new JSONArray();
                listInfo.setStart_index(1);
            } else {
                listInfo.setStart_index((100 * (paginationCount - 1)) + 1);
            }
            listInfo.setRow_count(100);
            inputData.setList_info(listInfo);
            response = SDPODAPIHandler.getCITypes(sdpOauthClient, portalName, inputData, getTpiSettings().getServerURL());
            JSONArray typeList = SDPODCIType.responseToList(response);
            if (response.isSuccess()) {

                JSONObject responseObj = new JSONObject(response.getContent());

                for (int i = 0; i < typeList.length(); i++) {
                    citypes.put(typeList.getJSONObject(i));
                }
                if (responseObj.has("list_info") && responseObj.getJSONObject("list_info").has("has_more_rows") && responseObj.getJSONObject("list_info").getBoolean("has_more_rows")) {
                    paginationCount++;
                    getCITypes(sdpOauthClient, portalName, paginationCount, citypes);
                }
            }
        } catch (Exception e) {
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values") + " \n" + e.getMessage(), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return citypes;
    }

    /**
     * The response is handed straight to SDPODCIType.responseToObj without a success check here,
     * so any failure reporting depends on that parser. Only JSONException is turned into
     * unexpected_error; handler TPIExceptions pass through unchanged.
     */
    public SDPODCIType addCitype(String portalName, SDPODCIType input_data) throws TPIException {
        SDPODCIType retObj = new SDPODCIType();
        OpManagerResponse response = null;
        try {

            response = SDPODAPIHandler.addCitype(sdpOauthClient, portalName, input_data, getTpiSettings().getServerURL());
            retObj = SDPODCIType.responseToObj(response);
        } catch (JSONException ex) {
            getTpilogerr().log(Level.SEVERE, "SDP OD :: " + ex.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, "Add CI Type Input Data : " + input_data.toJSONObject().toString());
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return retObj;
    }

    /**
     * Keeps the handler's error message but replaces its code with the common SDP OD code. On
     * success the response is parsed by SDPODCIFields.responseToObj.
     */
    public SDPODCIFields addUDFields(OauthClient sdpOauthClient, String portalName, SDPODCIFields input_data) throws TPIException {
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.addUDFields(sdpOauthClient, portalName, input_data, getTpiSettings().getServerURL());
        } catch (TPIException ex) {
            getTpilogerr().log(Level.SEVERE, "SDP OD :: " + ex.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, "ADD UDF Fields Input Data : " + input_data.toJSONObject().toString());
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(ex.getMessage(), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return SDPODCIFields.responseToObj(response);
    }

    /**
     * Failure is only logged, so callers continue even when template generation fails for this CI
     * type.
     */
    public void autoGenerateTemplate(OauthClient sdpOauthClient, String portalName, String ciTypeId) throws TPIException {
        OpManagerResponse response = null;
        response = SDPODAPIHandler.autoGenerateTemplate(sdpOauthClient, portalName, ciTypeId, getTpiSettings().getServerURL());
        if (!response.isSuccess()) {
            getTpilogerr().log(Level.SEVERE, "SDPOD :: CI Template Failed for CI Type " + ciTypeId);
        }
    }

    /**
     * Creates a CI under the api_plural_name endpoint and parses the created record from the
     * response.
     */
    public SDPODCI addCi(String portalName, SDPODCI input_data, String api_plural_name) throws TPIException {
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.addCi(sdpOauthClient, portalName, input_data, api_plural_name, getTpiSettings().getServerURL());
        } catch (TPIException ex) {
            // the second line of the message carries the JSON response; an over-long System Description gets code 4001
            boolean sysDescrHasMoreChar = false;
            // A message without a line break, or whose second line is not a JSON object, skips
            // this block and reaches the generic logging and unexpected_error below.
            if (ex.getMessage() != null && ex.getMessage().contains("\n")) {
                String[] parts = ex.getMessage().split("\\n");
                if (parts.length > 1) {
                    String responseMessage = parts[1].trim();
                    if (responseMessage.startsWith("{")) {
                        // A second line that starts with "{" but is not valid JSON raises
                        // JSONException, which is unchecked and leaves this catch block as is.
                        JSONObject object = new JSONObject(responseMessage);
                        if (object.has("response_status") && object.getJSONObject("response_status").has("messages")) {
                            JSONArray messageArray = object.getJSONObject("response_status").getJSONArray("messages");
                            if (messageArray != null && messageArray.length() > 0) {
                                JSONObject messageContent = messageArray.getJSONObject(0);
                                if (messageContent.has("field") && messageContent.getString("field").equalsIgnoreCase("System Description") && messageContent.has("message") && messageContent.getString("message").contains("Allowed 250 characters")) {
                                    sysDescrHasMoreChar = true;
                                    // Only the first message in the array is inspected. Example:
                                    // field "System Description" with a message containing
                                    // "Allowed 250 characters" throws the raw JSON with code 4001,
                                    // so callers can shorten the description and retry.
                                    throw new TPIException(responseMessage, 4001);
                                }
                            }
                        }
                        // Any other JSON error body becomes unexpected_error here, before the
                        // logging below runs.
                        if (!sysDescrHasMoreChar) {
                            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
                        }
                    }
                }
            }
            getTpilogerr().log(Level.SEVERE, "SDP OD :: " + ex.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, "Add CI Input Data : " + input_data.toJSONObject().toString());
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return SDPODCI.responseToObj(response,api_plural_name);
    }
    /**
     * Updates the CI with id ciid. On success it also writes an UPDATE record to the CI sync
     * report, keyed by the input's moid and tagged with the OPM application id from RDBDataStore.
     * The result is parsed from the response whether or not the update succeeded; handler
     * TPIExceptions become unexpected_error.
     */
    public SDPODCI updateCi(String portalName, SDPODCI input_data, String api_plural_name,Long ciid) throws TPIException {
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.updateCi(sdpOauthClient, portalName, input_data, api_plural_name,ciid, getTpiSettings().getServerURL());
            if (response.isSuccess()) {
                String ciName = input_data.getName();
                String ciType = input_data.getApiName();
                String moid = input_data.getMoid();
                TPICISyncReportHandler.getInstance().updateCISyncRecord(moid, ciName, String.valueOf(ciid), ciType, TPICISyncReportHandler.CI_Action.UPDATE, true, TPIConstants.TPI_CISYNC_REPORT.get("update_success"), null, null, String.valueOf(RDBDataStore.getInstance().getApplicationID(RDBConstants.ITOMApplication.OPM)), "MANAGEDOBJECT",this);
            }
            
        } catch (TPIException ex) {
            getTpilogerr().log(Level.SEVERE, "SDP OD :: "+ex.getMessage());
            if(response!=null){
                getTpilogerr().log(Level.SEVERE, "SDP OD :: Update CI Input Data : "+input_data.toJSONObject().toString());
                getTpilogerr().log(Level.SEVERE, "SDP OD :: Response : "+response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return SDPODCI.responseToObj(response,api_plural_name);
    }
    
    /**
     * Returns the success flag of the delete call; handler TPIExceptions become unexpected_error.
     */
    public boolean deleteciType(String ciTypeId, String portalName) throws TPIException{
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.deleteCIType(sdpOauthClient, portalName, ciTypeId, getTpiSettings().getServerURL());
        } catch (TPIException ex) {
            getTpilogerr().log(Level.SEVERE, "SDP OD :: "+ex.getMessage());
            if(response!=null){
                getTpilogerr().log(Level.SEVERE, "SDP OD :: Delete CI Type : "+ciTypeId);
                getTpilogerr().log(Level.SEVERE, "SDP OD :: Response : "+response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return response.isSuccess();
    }
    
    
    /**
     * Returns null when the reply is not a success. On a handler error, the first line of the
     * message, trimmed, is treated as the status code. Example: a message "404\n{...}" is rethrown
     * with its full text and code 404, so callers can detect a missing endpoint; any other value
     * becomes unexpected_error but keeps the handler's error code.
     */
    public SDPODCIMetaInfo getMetaInfo(OauthClient sdpOauthClient, String portalName, String apiName, SDPODCIMetaInfo input_data) throws TPIException{
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.getMetaInfo(sdpOauthClient, portalName, apiName, input_data, getTpiSettings().getServerURL());
            if(!response.isSuccess()){
                return null;
            }
            SDPODCIMetaInfo obj = SDPODCIMetaInfo.responseToObject(response);
            return obj;
        } catch (TPIException ex) {
            getTpilogerr().log(Level.SEVERE, "SDP OD :: "+ex.getMessage());
            String errorCode = "";
            if(ex.getMessage() != null && !ex.getMessage().isEmpty() ){
                errorCode = ex.getMessage().split("\n")[0];
                if(errorCode != null && !errorCode.isEmpty()){
                    errorCode = errorCode.trim();
                }
            }
            getTpilogerr().log(Level.SEVERE, "SDP OD :: Error Code: " + errorCode);
            if(response!=null){
                getTpilogerr().log(Level.SEVERE, "SDP OD :: Get CI MetaInfo Input Data : "+input_data.toJSONObject().toString());
                getTpilogerr().log(Level.SEVERE, "SDP OD :: Response : "+response.getContent());
            }
            if(errorCode != null && errorCode.equals("404")){
                throw new TPIException(ex.getMessage(),404);
            }else{
                throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), ex.getErrorCode());
            }
            
        }
    }
    
    /**
     * Deletes the CI with id ciid under the apiName endpoint and returns the success flag; handler
     * errors become unexpected_error.
     */
    public boolean deleteCI(String portalName, String apiName,Long ciid) throws TPIException{
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.deleteCI(sdpOauthClient, portalName, apiName, ciid, getTpiSettings().getServerURL());
        } catch (TPIException ex) {
            getTpilogerr().log(Level.SEVERE, "SDP OD :: "+ex.getMessage());
            if(response!=null){
                getTpilogerr().log(Level.SEVERE, "SDP OD :: Delete CI ID : "+ciid);
                getTpilogerr().log(Level.SEVERE, "SDP OD :: Response : "+response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return response.isSuccess();
    }
    
    /**
     * Reads one CI. The input data selects which CI, and parsing is done by
     * SDPODCI.getCIDetailsObj using the plural API name.
     */
    public SDPODCI getCIDetails(SDPODInputData input_data,String api_plural_name,String portalName) throws TPIException{
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.getCIDetails(sdpOauthClient, portalName, input_data, api_plural_name, getTpiSettings().getServerURL());
        } catch (TPIException ex) {
            getTpilogerr().log(Level.SEVERE, "SDP OD :: "+ex.getMessage());
            if(response!=null){
                getTpilogerr().log(Level.SEVERE, "SDP OD :: CI Data : "+input_data.toJSONObject().toString());
                getTpilogerr().log(Level.SEVERE, "SDP OD :: Response : "+response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return SDPODCI.getCIDetailsObj(response,api_plural_name);
    }

    /**
     * Passes the input data through to the handler and parses the relationship types into a JSON
     * array; only handler TPIExceptions are caught.
     */
    public JSONArray getRelationshipTypes(String portalName,SDPODInputData input_data) throws TPIException {
        JSONArray typeList = new JSONArray();
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.getRelationshipTypes(sdpOauthClient, portalName, input_data, getTpiSettings().getServerURL());
            typeList = SDPODRelationshipType.responseToList(response);
        } catch (TPIException e) {
            if(response!=null){
                getTpilogerr().log(Level.SEVERE, "GET RELATIONSHIP Input Data : "+input_data.toJSONObject().toString());
                getTpilogerr().log(Level.SEVERE, "Response : "+response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return typeList;
    }
    
    /**
     * Adds a relationship from the CI fromCiid, whose type's plural API name is api_plural_name,
     * and parses the created relationship from the response.
     */
    public SDPODRelationship addRelationship(String portalName, SDPODRelationship input_data,long fromCiid,String api_plural_name) throws TPIException{
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.addRelationship(sdpOauthClient, portalName, input_data, fromCiid,api_plural_name, getTpiSettings().getServerURL());
        } catch (TPIException ex) {
            getTpilogerr().log(Level.SEVERE, "SDP OD :: " + ex.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, "Add CI RELATIONSHIP Input Data : " + input_data.toJSONObject().toString());
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return SDPODRelationship.responseToObj(response,api_plural_name);
    }
    
    /**
     * Returns the raw response so the caller can check success itself; only handler exceptions are
     * converted.
     */
    public OpManagerResponse deleteRelationshipInCloud(String portalName, long fromCiid, String api_plural_name, String relId) throws TPIException {
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.deleteRelationship(sdpOauthClient, portalName, fromCiid, api_plural_name,relId, getTpiSettings().getServerURL());
            return response;
        } catch (TPIException ex) {
            getTpilogerr().log(Level.SEVERE, "SDP OD :: " + ex.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, "Dlete CI RELATIONSHIP ID : " + relId);
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }

    }
    
     /**
      * For each device name in the current set that is not in the synced list, compared by
      * toString, an unknown-type CI is added. Each processed device adds one map with CIID and
      * NAME; a failed add still adds an empty map. Example: synced ["a"] and current {"a","b"} add
      * only "b" and return one map. HashSet order is not fixed, so the list order can vary between
      * runs.
      */
     public ArrayList syncAllnonMODevices(List syncedNonMOdevices, HashSet currentNonMOList) throws TPIException {
        ArrayList successList = new ArrayList();
        String addedCiid;
        try {
            for(Object nonMODevice : currentNonMOList){
                if(syncedNonMOdevices.isEmpty() || !syncedNonMOdevices.contains(nonMODevice.toString()) ){
                    addedCiid = addUnknownDevice(nonMODevice.toString());
                    Map ciidDeatails = new HashMap();
                    if(addedCiid != null && !addedCiid.isEmpty()){
                        ciidDeatails.put("CIID", addedCiid);
                         ciidDeatails.put("NAME", nonMODevice);
                    }
                 successList.add(ciidDeatails);
            }
         }
        
            return successList;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP OD ::: ERROR IN NON MO DEVICE SYNC :: " + e.getMessage());
            // Rethrowing the caught Exception compiles against throws TPIException because Java
            // rethrows with the exception types the try block can actually throw.
            throw e;
        }
    }
     
     /**
      * Creates a CI of API name ci_unknown with data source "OPM" in the configured portal. It
      * returns the new CI id, or null after logging when anything fails, including the 4001
      * over-long description error from addCi.
      */
     public String addUnknownDevice(String l2Name) throws TPIException {
        SDPODCI inputCI = null;
        try {
            inputCI = new SDPODCI(l2Name, "ci_unknown", null);
            inputCI.setDataSourceName("OPM");
            SDPODCI returnObj = addCi(getTpiSettings().getTPIPropValueWithKey("OnDemandPortal"), inputCI, "ci_unknown");
            return returnObj.getCi_id();

        } catch (Exception e) {
            getTpilogerr().log(Level.SEVERE, " SDP OD :: ADD L2  DEVICE ::: Input Data : " + inputCI.toJSONObject().toString());
            return null;
        }
    }
     
    /**
     * Runs when the service is built and initializes the shared OAuth client for the configured
     * accounts domain.
     */
    @Override
    protected void construct() {
        try {
            String domain = "";
            // fall back to the ".com" accounts domain when no domain is configured
            if (getTpiSettings() == null) {
                domain = ".com";
            } else {
                TPIProps prop = getTpiSettings().getTPIPropWithKey("OnDemandDomain");
                if (prop == null) {
                    domain = ".com";
                } else {
                    // The domain value selects the accounts server from ACCOUNTS_URL_MAP in
                    // initializeOauthClient.
                    domain = prop.getValue();
                }
            }
            initializeOauthClient(domain);
        } catch (TPIException ex) {
            getTpilogerr().log(Level.SEVERE, "SDP OnDemand :: "+ex.getMessage());
        }
    }

    /**
     * Nothing to release on shutdown; the OAuth client is simply left in the field.
     */
    @Override
    protected void destroy() {
    }

    /**
     * Property changes do not rebuild the OAuth client; only construct does.
     */
    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent evt) {
    }

    /**
     * A null store is ignored so an already loaded store is kept.
     */
    public void loadRelationshipStore(RelationshipDataStore relationshipDataStore) {
        if(relationshipDataStore != null){
            setRelationshipStore(relationshipDataStore);
        }
    }
    
    /**
     * Keeps input order, but relationships that fail to be added are left out, so the returned
     * list can be shorter than modelList.
     */
    public List<RelationshipData> addRelationship(List<RelationshipData> modelList){
        List<RelationshipData> returnList = new ArrayList<>();
        for(RelationshipData relModel : modelList){
            RelationshipData retObj = addRelationship(relModel);
            if(retObj != null){
                returnList.add(retObj);
            }            
        }
        return returnList;
    }

    /**
     * Pushes one relationship from the parent CI to the child. It needs a valid input object from
     * getRelInputObject, a parent id that parses as a long, and a parent category, which is used
     * as the plural API name. Returns a RelationshipData holding the new relationship id, or null
     * when a check fails, no id is returned or a TPIException occurs; such errors are logged and
     * not thrown.
     */
    @Override
    public RelationshipData addRelationship(RelationshipData model) {
        RelationshipData retObj = null;
        try{
            String portalName = getTpiSettings().getTPIPropValueWithKey("OnDemandPortal");
            SDPODRelationship input_data = getRelInputObject(model);
            if(input_data != null && model.getParent().getId() != null && model.getParent().getCategory() != null){
                SDPODRelationship responseStr = addRelationship(portalName, getRelInputObject(model), Long.valueOf(model.getParent().getId()), model.getParent().getCategory());
                // A reply without a relationship id is treated as a failure and logged with both
                // CI ids and the link type.
                if (responseStr.getRelationshipID() != null) {
                    retObj = new RelationshipData(responseStr.getRelationshipID(), model.getParent(), model.getChild(), model.getLinkType());
                } else {
                    if(model.getParent() != null && model.getChild() != null){
                        getTpilogerr().log(Level.INFO, "SDPOD ::: ERROR IN ADD RELATIONSHIP::: " + "Parent CIID : " + model.getParent().getId() + " Child CIID "+ model.getChild().getId() + "Relationship Type " + model.getLinkType());
                        if(input_data != null){
                            getTpilogerr().log(Level.INFO, "INPUT DATA ::: " + input_data.toJSONObject());
                        }
                        
                    }
                }
            }
        } catch (TPIException ex) {
           getTpilogerr().log(Level.INFO, "SDPOD ::: ERROR IN ADD RELATIONSHIP::: " + ex.getMessage());
        }

        return retObj;
    }
    
    /**
     * Returns null unless the link type and the child id are set and the child's CI type id is
     * non-zero; the child itself must be non-null. The final true argument is passed on to the
     * SDPODRelationship constructor.
     */
    public SDPODRelationship getRelInputObject(RelationshipData model) {
        SDPODRelationship input_data = null;
        if (model.getLinkType() != null && model.getChild().getId() != null && model.getChild().getCitypeId() != 0) {
            input_data = new SDPODRelationship(model.getLinkType(), model.getChild().getId(), model.getChild().getCitypeId(), true);
        }
        return input_data;
    }
    
     /**
      * Looks up the API name of the "Unknown" CI type through SDPCloudDao, then deletes the CI in
      * the configured portal. Returns an empty string on success; errors are logged and rethrown.
      */
     public String deleteUnkownDevice(long ciid) throws TPIException {
        try {
            String apiName = SDPCloudDao.getInstance().getCIApiName("Unknown", this);
            String portalName = getTpiSettings().getTPIPropValueWithKey("OnDemandPortal");
            deleteCI(portalName, apiName, ciid);
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "ERROR IN ADDING UNKNOWN DEVICE  :: " + e.getMessage());
            throw e;
        }
        return "";
    }

    /**
     * Never throws: returns relID when the cloud delete succeeds and null on failure, a
     * non-numeric parent id or any other exception, so the caller can tell whether to drop its
     * local record.
     */
    @Override
    public String deleteRelationship(String relID,String parenCiid,String apiName) {
        OpManagerResponse response = null;
        String returnRelID = null;
        try {
            String portalName = getTpiSettings().getTPIPropValueWithKey("OnDemandPortal");
            response = deleteRelationshipInCloud(portalName, Long.parseLong(parenCiid), apiName, relID);
            if(response.isSuccess()){
               returnRelID = relID;
                getTpilogout().log(Level.INFO,"DELETED RELATIONSHIP IN SDP - PARENT CI "+parenCiid+"REL_ID  : "+relID);
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP DELETE RELATIONSHIP SYNC --- ERROR " + e.getMessage());
        }
        return returnRelID;
    }

    /**
     * Returns the "integrations" array from a successful reply, or an empty array when the reply
     * fails or has no such member. Handler and JSON errors both become unexpected_error.
     */
    public JSONArray getAllIntegrations(OauthClient sdpOauthClient, String portalName, SDPODInputData input_data) throws TPIException {
        JSONArray integrations = new JSONArray();
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.getAllIntegrations(sdpOauthClient, portalName, input_data, getTpiSettings().getServerURL());
            if (response.isSuccess()) {
                JSONObject resObj = new JSONObject(response.getContent());
                if (resObj.has("integrations")) {
                    integrations = resObj.getJSONArray("integrations");
                }

            }
        } catch (TPIException e) {
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, "GET INTEGRATIONS Input Data : " + input_data.toJSONObject().toString());
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        } catch (JSONException jsone) {
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, "GET INTEGRATIONS Input Data : " + input_data.toJSONObject().toString());
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return integrations;
    }

    /**
     * The response is not inspected, so an unsuccessful reply returns normally; only handler
     * exceptions are reported.
     */
    public void enableIntegration(OauthClient sdpOauthClient, String portalName, SDPODIntegrations inputData, String integID) throws TPIException {
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.enableIntegration(sdpOauthClient, portalName, inputData, integID, getTpiSettings().getServerURL());
        } catch (TPIException ex) {
            getTpilogerr().log(Level.SEVERE, "SDP OD :: " + ex.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, "enableIntegration ID : " + integID);
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
    }
    
    /**
     * Unlike the other wrappers, no server URL from settings is passed to the handler. A null
     * response gives an empty array, as does a body without "ci_relationships".
     */
    public JSONArray getAllowedCI(String portalName,SDPODInputData input_data,String apiName,String ciid)throws TPIException{
        JSONArray deviceList = new JSONArray();
        OpManagerResponse response = null;
        try {
            response = SDPODAPIHandler.getAllowedCI(getSdpOauthClient(),portalName,input_data,apiName,ciid);
            if(response!=null){
                JSONObject resObj = new JSONObject(response.getContent());
                if(resObj.has("ci_relationships")){
                    deviceList = resObj.getJSONArray("ci_relationships");
                }
            }
            
        } catch (JSONException je) {
            throw new TPIException(je.toString(), je.getMessage());
        } catch (TPIException e) {
            if(response!=null){
                getTpilogerr().log(Level.SEVERE, " RELATIONSHIP AllowedDevices : "+input_data.toJSONObject().toString() );   
                getTpilogerr().log(Level.SEVERE, "Response : "+response.getContent());
            }
             throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return deviceList;
    }
     /**
      * Uploads the zip file with the given input for bulk CI import. The job id is read from
      * import.id only when response_status.status equals "success", ignoring case; otherwise an
      * empty string is returned. The id is meant to be passed to pollJobId.
      */
     public String bulkLoadCI(String portalName,String input_data, String zipFilePath)throws TPIException{
        OpManagerResponse response = null;
        String jobid = new String();
        try {
            response = SDPODAPIHandler.bulkLoadCI(getSdpOauthClient(), portalName, input_data, zipFilePath, getTpiSettings().getServerURL());
            JSONObject rObj = new JSONObject(response.getContent());
            if (rObj.getJSONObject("response_status").getString("status").equalsIgnoreCase("success")) {
                jobid = rObj.getJSONObject("import").getString("id");
            }
            
        } catch (TPIException e) {
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, " BULK LOAD CI  : " + input_data.toString());
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return jobid;
    }
     
     /**
      * Returns the "status" member of the "import" object for the job, or an empty string when the
      * reply is not a success.
      */
     public String pollJobId(String jobID, String portalName)throws TPIException{
        OpManagerResponse response = null;
        String jobStatus = new String();
        try {
            response = SDPODAPIHandler.pollJobId(jobID, getSdpOauthClient(), portalName, getTpiSettings().getServerURL());
            if(response.isSuccess()){
                JSONObject resObj = new JSONObject(response.getContent());
                jobStatus = resObj.getJSONObject("import").getString("status");
            }
        } catch (TPIException te) {
           if (response != null) {
                getTpilogerr().log(Level.SEVERE, " ERROR :: POLL JOB ID  : " + jobID);
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
                return jobStatus;
     }
     
     /**
      * Returns the whole reply body as JSON on success and an empty object otherwise; handler
      * errors become unexpected_error.
      */
     public JSONObject importUploadHistory(SDPODInputData input_data, String portalName)throws TPIException{
          OpManagerResponse response = null;
         JSONObject import_history = new JSONObject();
        try {
            response = SDPODAPIHandler.importUploadHistory(input_data, getSdpOauthClient(), portalName, getTpiSettings().getServerURL());
            if(response.isSuccess()){
                import_history = new JSONObject(response.getContent());
            }
        } catch (TPIException te) {
               if (response != null) {
                getTpilogerr().log(Level.SEVERE, " ERROR :: importUploadHistory : : "  + response.getContent());
                getTpilogerr().log(Level.SEVERE, "Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        
         return import_history;
     }
    
    /**
     * Reads CI details for a managed object from the local sync report through
     * TPICISyncReportHandler, passing this service; a null moId returns null without a lookup.
     */
    public Map<String,String> getCiDetailsFromDB(String moId){
        if(moId != null){
                return TPICISyncReportHandler.getInstance().getCiDetailsFromDB(moId, this);
        }
        return null;

    }

}
