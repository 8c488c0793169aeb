/*
 * Wraps three Microsoft Graph calls made through the request factory of a caller-supplied
 * OauthClient: listing joined teams, listing a team's channels, and posting a channel message.
 * Each call builds a GenericUrl, executes the request, and turns the raw HttpResponse into an
 * OpManagerResponse through HttpClientUtil. The two listing calls accept a paging URL from an
 * earlier Graph reply and otherwise start at the fixed v1.0 endpoint. HttpResponseException passes
 * through untouched. Other failures become a TPIException carrying an MS_TEAMS_CODES message and
 * either the response status or MS_TEAMS_ERROR_CODE.
 */
package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.util.HttpClientUtil;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;

import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * MSGraph API Handler for MSTeams Plugin to
 * 1. Get all Teams List
 * 2. Get all Channels List for a Team
 * 3. Send a message to a Channel in Team
 */

public class MSTeamsAPIHandler {
    /**
     * To get all Teams List from MS Graph API
     *
     * @param oauthClient
     * @param nextURL
     * @return
     * @throws TPIException
     * @throws HttpResponseException
     */

    public static OpManagerResponse getAllTeams(OauthClient oauthClient, String nextURL) throws TPIException, HttpResponseException {

        // Stays null until the HTTP reply has been converted, which is how the catch block tells a
        // failure before the reply from one after it.
        OpManagerResponse opManagerResponse = null;

        try {
            GenericUrl url;
            //Next URL for the Teams Pagination is provided by the MS graph API for the subsequent request
            if (nextURL != null && !nextURL.isEmpty()) {
                url = new GenericUrl(nextURL);
            } else {
                // With no paging URL, the first page always comes from the signed-in user's
                // joinedTeams collection.
                url = new GenericUrl("https://graph.microsoft.com/v1.0" + "/me/joinedTeams");
            }

            TPIConstants.getDebugLogger().log("Getting all teams list from MSTeams " + url.toURL());

            // No headers or credentials are set here; the request carries only what the OAuth
            // client's factory configures.
            HttpRequestFactory requestFactory = oauthClient.getRequestFactory();
            HttpRequest request = requestFactory.buildGetRequest(url);

            // With the Google HTTP client's default settings, a non-success status throws
            // HttpResponseException here, before any conversion takes place.
            HttpResponse httpResponse = request.execute();
            opManagerResponse = HttpClientUtil.httpToOpManagerResponse(httpResponse);

            TPIConstants.getDebugLogger().log("MSTeams - get all teams response : \n " + opManagerResponse.getContent());
        } catch (HttpResponseException hre) {
            // Rethrown as is, so callers can inspect the Graph status code and error body
            // themselves.
            throw hre;
        } catch (Exception e) {
            // A non-null response means the reply was converted and the failure came later, for
            // example while logging its content, so its status code is reported; otherwise the
            // fixed MS Teams error code is used.
            if (opManagerResponse != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching teams list " + e.getMessage());
                throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure"), opManagerResponse.getStatusCode());
            } else {
                throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure"), TPIConstants.MS_TEAMS_ERROR_CODE);
            }
        }
        return opManagerResponse;
    }

    /**
     * To get all Channels List for given Team from MS Graph API
     *
     * @param oauthClient
     * @param nextURL
     * @param teamId
     * @return
     * @throws TPIException
     * @throws HttpResponseException
     */

    public static OpManagerResponse getAllChannels(OauthClient oauthClient, String nextURL, String teamId) throws TPIException, HttpResponseException {

        OpManagerResponse opManagerResponse = null;

        try {
            GenericUrl url = null;

            //Next URL for the Channel Pagination on a Team is provided by the MS graph API for the subsequent request
            if (nextURL != null && !nextURL.isEmpty()) {
                url = new GenericUrl(nextURL);
            } else {
                // A null teamId makes String.replace throw NullPointerException, which ends in the
                // generic channels_fetch_failure branch with MS_TEAMS_ERROR_CODE.
                url = new GenericUrl("https://graph.microsoft.com/v1.0" + "/teams/{team-id}/channels".replace("{team-id}", teamId));
            }

            TPIConstants.getDebugLogger().log("Getting all channels for team : " + teamId + " from MSTeams " + url.toURL());

            HttpRequestFactory requestFactory = oauthClient.getRequestFactory();
            HttpRequest request = requestFactory.buildGetRequest(url);

            HttpResponse httpResponse = request.execute();
            opManagerResponse = HttpClientUtil.httpToOpManagerResponse(httpResponse);

            TPIConstants.getDebugLogger().log("MSTeams - get all channels response : \n" + opManagerResponse.getContent());
        } catch (HttpResponseException hre) {
            throw hre;
        } catch (Exception e) {
            if (opManagerResponse != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching channels list " + e.getMessage());
                throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("channels_fetch_failure"), opManagerResponse.getStatusCode());
            } else {
                throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("channels_fetch_failure"), TPIConstants.MS_TEAMS_ERROR_CODE);
            }
        }
        return opManagerResponse;
    }

    /**
     * To send a Message to a Channel in Team via MS Graph API
     *
     * @param oauthClient
     * @param snippet
     * @param teamId
     * @param channelId
     * @return
     * @throws TPIException
     * @throws HttpResponseException
     */

    public static OpManagerResponse sendMessage(OauthClient oauthClient, JSONObject snippet, String teamId, String channelId) throws TPIException, HttpResponseException {

        OpManagerResponse opManagerResponse = null;
        // Read once before the try, so every catch block uses the same flag to decide on its extra
        // diagnostic lines.
        boolean debug = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        try {
            // The snippet is serialized to UTF-8 bytes and sent as application/json; a null
            // snippet throws here and ends in the generic failure branch.
            HttpContent content = new ByteArrayContent("application/json", snippet.toString().getBytes(StandardCharsets.UTF_8));

            // Both ids are substituted into the path template; for team "a" and channel "b" the
            // path becomes /teams/a/channels/b/messages.
            GenericUrl url = new GenericUrl("https://graph.microsoft.com/v1.0" + "/teams/{team-id}/channels/{channel-id}/messages".replace("{team-id}", teamId).replace("{channel-id}", channelId));
            if(debug) {
                TPIConstants.getDebugLogger().log("*** MSTeams API sendMessage Starts ***");
                TPIConstants.getDebugLogger().log("MSTeams API sendMessage: url: " + url);
                TPIConstants.getDebugLogger().log("MSTeams API sendMessage: content: " + snippet);
            }
            // Logged whether or not debug is on, unlike the bracketed debug lines above.
            TPIConstants.getDebugLogger().log("Sending message to MSTeams : Payload : \n " + snippet);

            HttpRequestFactory requestFactory = oauthClient.getRequestFactory();
            HttpRequest request = requestFactory.buildPostRequest(url, content);

            HttpResponse httpResponse = request.execute();
            opManagerResponse = HttpClientUtil.httpToOpManagerResponse(httpResponse);

            TPIConstants.getDebugLogger().log("Response from MSTeams : \n " + opManagerResponse.getContent());
            if (debug) {
                TPIConstants.getDebugLogger().log("MSTeams API sendMessage: Response: " + opManagerResponse.getContent());
                TPIConstants.getDebugLogger().log("*** MSTeams API sendMessage ends ***");
            }
        } catch (HttpResponseException hre) {
            if (debug) {
                // Logs the error body returned by Graph, together with the status and message,
                // before rethrowing the exception unchanged.
                TPIConstants.getDebugLogger().log("MSTeams API sendMessage: HttpResponseException: " + hre.getContent() + ", Error Message: " + hre.getMessage() +
                        ", Status code: " + hre.getStatusCode());
                TPIConstants.getDebugLogger().log("*** MSTeams API sendMessage HttpResponseException ends ***");
            }
            throw hre;
        } catch (TPIException hre) {
            if (debug) {
                TPIConstants.getDebugLogger().log("MSTeams API sendMessage: TPIException: " + hre.getMessage() + ", Error Code: " + hre.getErrorCode());
                TPIConstants.getDebugLogger().log("*** MSTeams API sendMessage TPIException ends ***");
            }
            throw hre;
        } catch (Exception e) {
            if (debug) {
                TPIConstants.getDebugLogger().log("MSTeams API sendMessage: Exception: " + e.getMessage());
                TPIConstants.getDebugLogger().log("*** MSTeams API sendMessage Exception ends ***");
            }
            if (opManagerResponse != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while sending message to teams " + e.getMessage());
                throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("send_message_failure"), opManagerResponse.getStatusCode());
            } else {
                // Without a response, the exception message is appended straight after the
                // send_message_failure text, so the caller sees the underlying cause.
                throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("send_message_failure") + e.getMessage(), TPIConstants.MS_TEAMS_ERROR_CODE);
            }
        }

        return opManagerResponse;
    }


}
