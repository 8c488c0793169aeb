/*
 * Wraps Slack Web API calls made through SlackAPIHandler: OAuth code exchange and token
 * revocation, token checks, channel and user listing, opening direct-message channels, and posting
 * messages and files. Most calls follow one pattern: send the request with the inherited HTTP
 * client and the stored API key, then parse the body as JSON. An "ok": false reply becomes a
 * TPIException whose text comes from SLACK_ERROR_CODES, and a body that cannot be read as expected
 * becomes the "unexpected_error" TPIException. Paged listings keep their next-page cursors and
 * gathered results in static fields shared by all instances, and the getAll methods walk the pages
 * recursively while holding the class lock. propertyChange rebuilds the HTTP client when proxy
 * settings change, and skips the proxy when the Slack API URL matches a no-proxy entry.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.SlackAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.slack.SlackChannel;
import com.adventnet.me.opmanager.service.tpiservice.model.slack.SlackFile;
import com.adventnet.me.opmanager.service.tpiservice.model.slack.SlackMessage;
import com.adventnet.me.opmanager.service.tpiservice.model.slack.SlackUser;

import java.beans.PropertyChangeEvent;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends TPIService, which supplies the HTTP client, configuration handler, settings and loggers
 * used throughout.
 */
public class SlackService extends TPIService {

    /**
     * Next-page cursor left by the last public channel request; empty means the last page was
     * reached or a fresh listing began. Being static, every instance and thread reads and
     * overwrites the same value.
     */
    private static String publicChannelCursor = "";
    /**
     * Counterpart of publicChannelCursor for private channel listings.
     */
    private static String privateChannelCursor = "";
    /**
     * Counterpart of publicChannelCursor for user listings.
     */
    private static String userListCursor = "";
    /**
     * Accumulator filled by getAllPublicChannels; null until the first full listing, then replaced
     * by a new list at the start of every initial walk.
     */
    private static TPIModelList<SlackChannel> publicChannels = null;
    private static TPIModelList<SlackChannel> privateChannels = null;
    private static TPIModelList<SlackUser> userList = null;

    /**
     * Reads the shared cursor, so it reflects whichever instance or thread listed last.
     */
    public static String getPublicChannelCursor() {
        return publicChannelCursor;
    }

    public static String getPrivateChannelCursor() {
        return privateChannelCursor;
    }

    public static String getUserListCursor() {
        return userListCursor;
    }

    /**
     * @return the tpiSettings
     */
    @Override
    public TPISettings getTpiSettings() {
        // Only delegates to TPIService; the API key sent by most calls here is read from these
        // settings.
        return super.getTpiSettings();
    }

    /**
     * Judges connectivity from the HTTP status alone: 200 gives true, while any other status or
     * any exception (logged as SEVERE) gives false. The JSON "ok" field is not examined.
     */
    public boolean isSlackConnected() {
        try {
            OpManagerResponse response = SlackAPIHandler.isSlackConnected(this.getHttpClient(), "https://slack.com/api/");
            if (response.getStatusLine().getStatusCode() != 200) {
                return false;
            }
        }
        catch (Exception e) {
            this.getTpilogerr().log(Level.SEVERE, "SLACK :: Connectivity check " + e.getMessage());
            return false;
        }
        return true;
    }

    public SlackService(TPIServiceFactoryModel service) {
        super(service);
    }

    public SlackService() {
    }

    /**
     * Exchanges a one-time OAuth authorization code, with the configured client id and client
     * token, for an access token and returns only the "access_token" string. If the reply has
     * "ok": false, a mapped error code gives its own message with that code, and an unmapped one
     * gives the "gen_err" message with the common Slack code. A body that is not JSON, or that
     * lacks "ok", "error" or "access_token", throws the "unexpected_error" TPIException.
     */
    public String getAuthTokenFromSlack(String authCode) throws TPIException {
        String authtoken = "";
        OpManagerResponse opmResponse = null;

        try {
            opmResponse = SlackAPIHandler.getAuthTokenFromSlack(this.getHttpClient(), this.getConfHandler().getSlack_oauth_client_id(), this.getConfHandler().getSlack_oauth_client_token(), authCode);
            String response = opmResponse.getContent();
            JSONObject object = new JSONObject(response);
            if (!object.getBoolean("ok")) {
                // Known Slack error codes keep Slack's code and get their mapped message; unknown
                // codes are logged with the raw code and reported with the generic message below.
                if (TPIConstants.SLACK_ERROR_CODES.containsKey(object.getString("error"))) {
                    this.getTpilogerr().log(Level.INFO, "SLACK :: FAULT IN RECEIVING AUTHTOKEN");
                    throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get(object.getString("error")), object.getString("error"));
                }
                this.getTpilogerr().log(Level.INFO, "SLACK :: FAULT IN RECEIVING AUTHTOKEN :: " + object.getString("error"));
                throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("gen_err"), TPIConstants.SLACK_COMMON_ERROR_CODE);
            }
            if (object.getBoolean("ok")) {
                authtoken = object.getString("access_token");
            }
        }
        catch (JSONException e) {
            this.getTpilogerr().log(Level.SEVERE, "SLACK :: " + e.getMessage());
            // Logs the raw body next to the parser message so the error log shows the reply that
            // failed to parse.
            this.getTpilogerr().log(Level.SEVERE, "Response  :: " + opmResponse.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SLACK_COMMON_ERROR_CODE);
        }

        return authtoken;
    }

    /**
     * Revokes the stored token, which uninstalls the app from the Slack workspace.
     *
     * @return isRevoked
     */
    public boolean revokeToken() throws TPIException {

        boolean isRevoked = false;

        OpManagerResponse response = null;

        try {

            // Revokes the API key held in the TPI settings, not a token passed in. Failure
            // messages start with the "revoke_failed" text, and a mapped Slack error adds its own
            // message on a new line.
            response = SlackAPIHandler.revokeToken(this.getHttpClient(), this.getTpiSettings().getApikey());
            String responseString = response.getContent();
            JSONObject object = new JSONObject(responseString);
            if (!object.getBoolean("ok")) {
                if (TPIConstants.SLACK_ERROR_CODES.containsKey(object.getString("error"))) {
                    this.getTpilogerr().log(Level.INFO, "SLACK :: FAULT WHILE REVOKING SLACK TOKEN");
                    throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("revoke_failed") + "\n" + TPIConstants.SLACK_ERROR_CODES.get(object.getString("error")), object.getString("error"));
                }
                this.getTpilogerr().log(Level.INFO, "SLACK :: FAULT WHILE REVOKING SLACK TOKEN :: " + object.getString("error"));
                throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("revoke_failed"), TPIConstants.SLACK_COMMON_ERROR_CODE);
            }
        }
        catch (JSONException e) {
            this.getTpilogerr().log(Level.SEVERE, "SLACK :: " + e.getMessage());
            this.getTpilogerr().log(Level.SEVERE, "Response  :: " + response.getContent());
            throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("revoke_failed") + "\n" + TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SLACK_COMMON_ERROR_CODE);
        }

        // Reached only after an "ok": true reply, so the method returns true or throws; it never
        // returns false.
        isRevoked = true;
        return isRevoked;
    }

    /**
     * Returns the Team ID belonging to the given access token.
     */
    public String getTeamId(String authToken) throws TPIException {

        String teamId = "";

        OpManagerResponse response = null;

        try {

            // Uses the same checkAuth request as checkValidAuth. Failures carry the
            // "get_team_id_failed" text, followed by the mapped Slack message on a second line
            // when the code is known.
            response = SlackAPIHandler.checkAuth(this.getHttpClient(), authToken);
            String responseString = response.getContent();
            JSONObject object = new JSONObject(responseString);
            if (!object.getBoolean("ok")) {
                if (TPIConstants.SLACK_ERROR_CODES.containsKey(object.getString("error"))) {
                    this.getTpilogerr().log(Level.INFO, "SLACK :: FAULT IN UNINSTALLING SLACK APP");
                    throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("get_team_id_failed") + "\n" + TPIConstants.SLACK_ERROR_CODES.get(object.getString("error")), object.getString("error"));
                }
                this.getTpilogerr().log(Level.INFO, "SLACK :: FAULT IN UNINSTALLING SLACK APP :: " + object.getString("error"));
                throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("get_team_id_failed"), TPIConstants.SLACK_COMMON_ERROR_CODE);
            }

            // A successful reply without "team_id" throws JSONException and so ends in the
            // unexpected-error branch below.
            teamId = object.getString("team_id");
        }
        catch (JSONException e) {
            this.getTpilogerr().log(Level.SEVERE, "SLACK :: " + e.getMessage());
            this.getTpilogerr().log(Level.SEVERE, "Response  :: " + response.getContent());
            throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("get_team_id_failed") + "\n" + TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SLACK_COMMON_ERROR_CODE);
        }

        return teamId;
    }

    /**
     * Validates a token through checkAuth. It returns true when Slack answers "ok": true and
     * throws otherwise, so callers learn of a rejected token from the exception, not from a false
     * result. Messages start with the "invalid_auth" text, and a known Slack code appends its
     * message on a new line and becomes the exception code.
     */
    public boolean checkValidAuth(String authtoken) throws TPIException {
        boolean isValid = true;
        OpManagerResponse opmResponse = null;

        try {
            opmResponse = SlackAPIHandler.checkAuth(this.getHttpClient(), authtoken);
            String response = opmResponse.getContent();
            JSONObject object = new JSONObject(response);
            if (!object.getBoolean("ok")) {
                if (TPIConstants.SLACK_ERROR_CODES.containsKey(object.getString("error"))) {
                    this.getTpilogerr().log(Level.INFO, "SLACK :: INVALID_AUTH");
                    throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("invalid_auth") + "\n" + TPIConstants.SLACK_ERROR_CODES.get(object.getString("error")), object.getString("error"));
                }
                this.getTpilogerr().log(Level.INFO, "SLACK :: INVALID_AUTH");
                throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("invalid_auth"), TPIConstants.SLACK_COMMON_ERROR_CODE);
            }
        }
        catch (JSONException e) {
            this.getTpilogerr().log(Level.SEVERE, "SLACK :: " + e.getMessage());
            this.getTpilogerr().log(Level.SEVERE, "Response  :: " + opmResponse.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SLACK_COMMON_ERROR_CODE);
        }
        return isValid;
    }

    public TPIModelList<SlackChannel> getPublicChannelsList(String cursor) throws TPIException {
        // Clearing the shared cursor before the request means that, if a fresh listing throws, the
        // cursor stays empty instead of holding a page token from an earlier walk.
        if (cursor == null || cursor.equals("")) {
            publicChannelCursor = "";
        }

        OpManagerResponse response = SlackAPIHandler.getPublicChannelsList(this.getHttpClient(), this.getTpiSettings().getApikey(), cursor);
        TPIModelList<SlackChannel> publicChannelsList = SlackChannel.responseToList(response);
        // Parsed after the list, so the cursor keeps its earlier value when list parsing throws.
        // getCursorFromResponse also turns an "ok": false reply into a TPIException, and it leaves
        // "" after the last page.
        publicChannelCursor = this.getCursorFromResponse(response);
        return publicChannelsList;
    }

    /**
     * Private-channel counterpart of getPublicChannelsList(String), updating privateChannelCursor
     * instead.
     */
    public TPIModelList<SlackChannel> getPrivateChannelsList(String cursor) throws TPIException {
        if (cursor == null || cursor.equals("")) {
            privateChannelCursor = "";
        }

        OpManagerResponse response = SlackAPIHandler.getPrivateChannelsList(this.getHttpClient(), this.getTpiSettings().getApikey(), cursor);
        TPIModelList<SlackChannel> publicChannelsList = SlackChannel.responseToList(response);
        privateChannelCursor = this.getCursorFromResponse(response);
        return publicChannelsList;
    }

    /**
     * Starts a complete public channel walk from the first page with a fresh accumulator.
     */
    public TPIModelList<SlackChannel> getAllPublicChannels() throws TPIException {
        return this.getAllPublicChannels("", true);
    }

    /**
     * Gathers every public channel by requesting pages with a limit of 1000 and appending each
     * page to the static publicChannels list. It then recurses with the cursor that page left,
     * until Slack returns an empty next_cursor. The class lock stops two walks from interleaving
     * cursors and appends, and because Java monitors are reentrant the nested calls re-enter the
     * lock the outer call already holds. Example: pages of 1000, 1000 and 300 give three nested
     * calls and one list of 2300.
     */
    public TPIModelList<SlackChannel> getAllPublicChannels(String cursor, boolean isInitial) throws TPIException {

        synchronized (SlackService.class) {
            if (isInitial) {
                publicChannels = new TPIModelList<SlackChannel>();
            }
            TPIModelList<SlackChannel> tempList = this.getPublicChannelsList(cursor, Integer.parseInt("1000"));
            publicChannels.addAll(tempList);

            // The nested call's return value is not needed because it appends to the same static
            // list; recursion depth grows by one per page.
            if ((publicChannelCursor != null) && (!publicChannelCursor.equals(""))) {
                this.getAllPublicChannels(publicChannelCursor, false);
            }
            // Returns the shared static list object. The next initial walk assigns a new list to
            // the field and leaves this one unchanged.
            return publicChannels;
        }
    }

    public TPIModelList<SlackChannel> getAllPrivateChannels() throws TPIException {
        return this.getAllPrivateChannels("", true);
    }

    /**
     * Same page walk as getAllPublicChannels(String, boolean), using privateChannels and
     * privateChannelCursor. It takes the same class lock, so a public walk and a private walk also
     * cannot overlap.
     */
    public TPIModelList<SlackChannel> getAllPrivateChannels(String cursor, boolean isInitial) throws TPIException {

        synchronized (SlackService.class) {
            if (isInitial) {
                privateChannels = new TPIModelList<SlackChannel>();
            }
            TPIModelList<SlackChannel> tempList = this.getPrivateChannelsList(cursor, Integer.parseInt("1000"));
            privateChannels.addAll(tempList);

            if ((privateChannelCursor != null) && (!privateChannelCursor.equals(""))) {
                this.getAllPrivateChannels(privateChannelCursor, false);
            }
            return privateChannels;
        }
    }

    /**
     * Page method used by the walks; it passes the limit through to SlackAPIHandler and handles
     * the cursor as getPublicChannelsList(String) does.
     */
    public TPIModelList<SlackChannel> getPublicChannelsList(String cursor, int limit) throws TPIException {
        if (cursor == null || cursor.equals("")) {
            publicChannelCursor = "";
        }

        OpManagerResponse response = SlackAPIHandler.getPublicChannelsList(this.getHttpClient(), this.getTpiSettings().getApikey(), cursor, limit);
        TPIModelList<SlackChannel> publicChannelsList = SlackChannel.responseToList(response);
        publicChannelCursor = this.getCursorFromResponse(response);
        return publicChannelsList;
    }

    /**
     * Private-channel page with an explicit limit, recording the next cursor in
     * privateChannelCursor.
     */
    public TPIModelList<SlackChannel> getPrivateChannelsList(String cursor, int limit) throws TPIException {
        if (cursor == null || cursor.equals("")) {
            privateChannelCursor = "";
        }

        OpManagerResponse response = SlackAPIHandler.getPrivateChannelsList(this.getHttpClient(), this.getTpiSettings().getApikey(), cursor, limit);
        TPIModelList<SlackChannel> privateChannelsList = SlackChannel.responseToList(response);
        privateChannelCursor = this.getCursorFromResponse(response);
        return privateChannelsList;
    }

    /**
     * One users request with no cursor or limit; unlike getUsersList(String, int) it neither
     * passes nor records a cursor.
     */
    public TPIModelList<SlackUser> getUsersList() throws TPIException {
        OpManagerResponse opmResponse = SlackAPIHandler.getUsers(this.getHttpClient(), this.getTpiSettings().getApikey());
        TPIModelList<SlackUser> usersList = SlackUser.responseToList(opmResponse);
        return usersList;
    }

    /**
     * Gathers all users into the static userList, requesting pages with a limit of 1000 and
     * recursing on userListCursor until it is empty, under the same class lock as the channel
     * walks. The outer call must pass isFirst true: with false and no earlier walk, userList is
     * still null, so nothing is fetched and null is returned.
     */
    public TPIModelList<SlackUser> getAllUsersList(String cursor, boolean isFirst) throws TPIException {
        synchronized (SlackService.class) {
        try {
            if (isFirst) {
                userList = new TPIModelList<SlackUser>();
            }
            if (userList != null) {
                TPIModelList<SlackUser> tempList = this.getUsersList(cursor, Integer.parseInt("1000"));
                userList.addAll(tempList);
                if ((userListCursor != null) && (!userListCursor.equals(""))) {
                    this.getAllUsersList(userListCursor, false);
                }
            }
        }
        catch (TPIException ex) {
            this.getTpilogout().log(Level.INFO, "TPIException while getting users list - getAllUsersList " + ex.getMessage());
            throw ex;
        }
        catch (Exception e) {
            this.getTpilogout().log(Level.INFO, "Exception while getting users list - getAllUsersList " + e.getMessage());
            throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("fetch_users_failed"), TPIConstants.SLACK_COMMON_ERROR_CODE);
        }
        return userList;
        }
    }

    /**
     * Fetches one user page and stores the next cursor in userListCursor, clearing it first as the
     * channel page methods do.
     */
    public TPIModelList<SlackUser> getUsersList(String cursor, int limit) throws TPIException {
        if (cursor == null || cursor.equals("")) {
            userListCursor = "";
        }
        OpManagerResponse response = SlackAPIHandler.getUsers(this.getHttpClient(), this.getTpiSettings().getApikey(), cursor, limit);
        TPIModelList<SlackUser> usersList = SlackUser.responseToList(response);
        userListCursor = this.getCursorFromResponse(response);
        return usersList;
    }

    /**
     * Reads response_metadata.next_cursor from a list reply and returns "" when the reply has no
     * response_metadata. It also acts as the error check for list calls: "ok": false throws the
     * mapped or "gen_err" TPIException, but a reply with no "ok" field is not treated as a
     * failure.
     */
    private String getCursorFromResponse(OpManagerResponse response) throws TPIException {
        String nextCursor = "";
        JSONObject responseObj;
        try {
            responseObj = new JSONObject(response.getContent());
            if (responseObj.has("ok") && (!responseObj.getBoolean("ok"))) {
                if (TPIConstants.SLACK_ERROR_CODES.containsKey(responseObj.getString("error"))) {
                    throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get(responseObj.getString("error")), responseObj.getString("error"));
                }
                throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("gen_err"), TPIConstants.SLACK_COMMON_ERROR_CODE);
            }
            if (responseObj.has("response_metadata")) {
                JSONObject metaDataObject = responseObj.getJSONObject("response_metadata");
                nextCursor = metaDataObject.getString("next_cursor");
            }
        }
        catch (JSONException ex) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SLACK_COMMON_ERROR_CODE);
        }
        return nextCursor;

    }

    /**
     * Opens a direct-message conversation with the given user and returns a SlackChannel that
     * holds only the id from the reply's channel object. For unmapped failure codes the whole
     * reply is logged and the "cannot_open_im" message is used.
     */
    public SlackChannel openMessageChannel(SlackUser user) throws TPIException {
        SlackChannel slackChannel = null;
        JSONObject responseObj = null;
        OpManagerResponse opmResponse = null;
        try {
            opmResponse = SlackAPIHandler.openMessageChannel(this.getHttpClient(), user, this.getTpiSettings().getApikey());
            String response = opmResponse.getContent();
            responseObj = new JSONObject(response);
            if (responseObj.getBoolean("ok")) {
                slackChannel = new SlackChannel();
                slackChannel.setId(responseObj.getJSONObject("channel").getString("id"));
            }
            else if (!responseObj.getBoolean("ok")) {
                if (TPIConstants.SLACK_ERROR_CODES.containsKey(responseObj.getString("error"))) {
                    this.getTpilogerr().log(Level.INFO, "SLACK ::" + responseObj.getString("error"));
                    throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get(responseObj.getString("error")), responseObj.getString("error"));
                }
                this.getTpilogerr().log(Level.INFO, "SLACK ::" + responseObj.toString());
                throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("cannot_open_im"), TPIConstants.SLACK_COMMON_ERROR_CODE);
            }

        }
        catch (JSONException e) {
            this.getTpilogerr().log(Level.SEVERE, "SLACK :: " + e.getMessage());
            this.getTpilogerr().log(Level.SEVERE, "Response  :: " + opmResponse.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SLACK_COMMON_ERROR_CODE);
        }

        return slackChannel;
    }

    /**
     * Posts the message with the stored API key and returns Slack's raw JSON reply text on
     * success. For an unmapped error code, the exception text is the "message_failed" message with
     * the raw code appended directly, and the whole reply is logged at INFO.
     */
    public String sendMessage(SlackMessage slackMessage) throws TPIException {
        OpManagerResponse opmResponse = null;
        JSONObject responseObj = null;

        try {
            opmResponse = SlackAPIHandler.sendMessage(this.getHttpClient(), slackMessage, this.getTpiSettings().getApikey());
            String response = opmResponse.getContent();
            responseObj = new JSONObject(response);
            if (!responseObj.getBoolean("ok")) {
                if (TPIConstants.SLACK_ERROR_CODES.containsKey(responseObj.getString("error"))) {
                    this.getTpilogerr().log(Level.INFO, "SLACK ::" + responseObj.getString("error"));
                    throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get(responseObj.getString("error")), responseObj.getString("error"));
                }
                this.getTpilogerr().log(Level.INFO, "SLACK DEBUG:: " + responseObj.toString());
                throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("message_failed") + responseObj.getString("error"), TPIConstants.SLACK_COMMON_ERROR_CODE);
            }
            return response;
        }
        catch (JSONException e) {
            this.getTpilogerr().log(Level.SEVERE, "SLACK :: " + e.getMessage());
            this.getTpilogerr().log(Level.SEVERE, "Response  :: " + opmResponse.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SLACK_COMMON_ERROR_CODE);
        }
    }

    /**
     * Uploads a file from whichever source the SlackFile holds, preferring inline content, so when
     * both content and file are set only content is sent. Channels, file name, file type, initial
     * comment, thread_ts and title are passed through as given. On success the raw reply text is
     * returned.
     */
    public String sendFile(SlackFile slackFile) throws TPIException {

        OpManagerResponse opmResponse = null;
        JSONObject responseObj = null;

        try {

            if (slackFile.getContent() != null) {
                opmResponse = SlackAPIHandler.sendFile(this.getHttpClient(), this.getTpiSettings().getApikey(), slackFile.getChannels(), slackFile.getContent(), slackFile.getFilename(), slackFile.getFiletype(), slackFile.getInitial_comment(), slackFile.getThread_ts(), slackFile.getTitle());
            }
            else if (slackFile.getFile() != null) {
                opmResponse = SlackAPIHandler.sendFile(this.getHttpClient(), this.getTpiSettings().getApikey(), slackFile.getChannels(), slackFile.getFile(), slackFile.getFilename(), slackFile.getFiletype(), slackFile.getInitial_comment(), slackFile.getThread_ts(), slackFile.getTitle());
            }
            responseObj = new JSONObject(opmResponse.getContent());
            // Error mapping matches sendMessage, except that unmapped codes get the plain
            // "message_failed" text without the code appended.
            if (!responseObj.getBoolean("ok")) {
                if (TPIConstants.SLACK_ERROR_CODES.containsKey(responseObj.getString("error"))) {
                    this.getTpilogerr().log(Level.INFO, "SLACK ::" + responseObj.getString("error"));
                    throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get(responseObj.getString("error")), responseObj.getString("error"));
                }
                this.getTpilogerr().log(Level.INFO, "SLACK DEBUG:: " + responseObj.toString());
                throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("message_failed"), TPIConstants.SLACK_COMMON_ERROR_CODE);
            }
        }
        catch (JSONException e) {
            this.getTpilogerr().log(Level.SEVERE, "SLACK :: " + e.getMessage());
            this.getTpilogerr().log(Level.SEVERE, "Response  :: " + opmResponse.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SLACK_COMMON_ERROR_CODE);
        }

        return opmResponse.getContent();
    }

    @Override
    protected void construct() {

    }

    @Override
    protected void destroy() {

    }

    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent evt) {

    }

    /**
     * Reacts only to the "proxyProps" property and ignores other names. The current HTTP client is
     * closed first; a new one is then built either through the proxy in the new Properties or
     * without a proxy.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        boolean proxyFlag = true;
        switch (event.getPropertyName()) {
        case "proxyProps":
            this.getTpilogout().log(Level.INFO, "TPI :: Proxy change detected. Reinitializing httpclient");
            if (this.getHttpClient() != null) {
                this.getHttpClient().closeClient();
            }
            Properties proxyProps = (Properties) event.getNewValue();
            // noproxyhostlist is comma-separated, and each entry is tested as a substring of the
            // Slack API URL. Example: "localhost,slack.com" splits into two entries, and the
            // second clears proxyFlag, so the client is built without a proxy.
            if (proxyProps != null && !(proxyProps.getProperty("noproxyhostlist") == null || proxyProps.getProperty("noproxyhostlist").equals(""))) {
                String[] noProxyList = proxyProps.getProperty("noproxyhostlist").split(",", 0);
                String compareUrl = "https://slack.com/api/";
                for (String eachProxy : noProxyList) {
                    /**
                     * If the Slack API host is in the noproxyhostlist, no proxy should be used for it
                     */
                    if (compareUrl.contains(eachProxy)) {
                        proxyFlag = false;
                    }
                }
            }
            // The proxy is used only when Properties are present, "status" is exactly "true" and
            // no no-proxy entry matched. Null Properties, a missing or different status, or a
            // no-proxy match each lead to the plain client. If conversion to ProxyProps yields
            // null, no client is initialised here.
            if (proxyProps != null && !(proxyProps.getProperty("status") == null || !proxyProps.getProperty("status").equals("true") || proxyFlag == false )) {
                ProxyProps propsObject = this.propsToProxyprops(proxyProps);

                if (propsObject != null) {
                    this.initializeHTTPClient(propsObject);
                }
            }
            else {
                this.initializeHTTPClient();
            }

            break;
        }
    }
    
    /**
     * Performs the same code exchange as getAuthTokenFromSlack with identical error mapping, but
     * returns the whole parsed reply so callers can read fields beyond access_token.
     */
    public JSONObject getAccessTokens (String authCode) throws TPIException {
        JSONObject object = new JSONObject();
        OpManagerResponse opmResponse = null;

        try {
            opmResponse = SlackAPIHandler.getAuthTokenFromSlack(this.getHttpClient(), this.getConfHandler().getSlack_oauth_client_id(), this.getConfHandler().getSlack_oauth_client_token(), authCode);
            String response = opmResponse.getContent();
            object = new JSONObject(response);
            if (!object.getBoolean("ok")) {
                if (TPIConstants.SLACK_ERROR_CODES.containsKey(object.getString("error"))) {
                    this.getTpilogerr().log(Level.INFO, "SLACK :: FAULT IN RECEIVING AUTHTOKEN");
                    throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get(object.getString("error")), object.getString("error"));
                }
                this.getTpilogerr().log(Level.INFO, "SLACK :: FAULT IN RECEIVING AUTHTOKEN :: " + object.getString("error"));
                throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("gen_err"), TPIConstants.SLACK_COMMON_ERROR_CODE);
            }
        }
        catch (JSONException e) {
            this.getTpilogerr().log(Level.SEVERE, "SLACK :: " + e.getMessage());
            this.getTpilogerr().log(Level.SEVERE, "Response  :: " + opmResponse.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SLACK_COMMON_ERROR_CODE);
        }

        return object;
        
    }
    
    /**
     * Runs the same check as checkValidAuth with the same "invalid_auth" messages, but returns the
     * parsed reply instead of a boolean. getTeamId reads "team_id" from this reply.
     */
    public JSONObject checkValidAuthWithJsonResponse(String authtoken) throws TPIException {
        JSONObject object = new JSONObject();
        OpManagerResponse opmResponse = null;

        try {
            opmResponse = SlackAPIHandler.checkAuth(this.getHttpClient(), authtoken);
            String response = opmResponse.getContent();
            object = new JSONObject(response);
            if (!object.getBoolean("ok")) {
                if (TPIConstants.SLACK_ERROR_CODES.containsKey(object.getString("error"))) {
                    this.getTpilogerr().log(Level.INFO, "SLACK :: INVALID_AUTH");
                    throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("invalid_auth") + "\n" + TPIConstants.SLACK_ERROR_CODES.get(object.getString("error")), object.getString("error"));
                }
                this.getTpilogerr().log(Level.INFO, "SLACK :: INVALID_AUTH");
                throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("invalid_auth"), TPIConstants.SLACK_COMMON_ERROR_CODE);
            }
        }
        catch (JSONException e) {
            this.getTpilogerr().log(Level.SEVERE, "SLACK :: " + e.getMessage());
            this.getTpilogerr().log(Level.SEVERE, "Response  :: " + opmResponse.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SLACK_COMMON_ERROR_CODE);
        }
        return object;
        
    }
}
