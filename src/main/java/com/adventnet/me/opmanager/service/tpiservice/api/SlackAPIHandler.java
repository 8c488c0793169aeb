/*
 * Static wrappers around Slack Web API calls: each method turns its arguments into headers, query
 * parameters, form parameters or a multipart body, runs one request through the fluent
 * HttpMethodBuilder chain on the caller's client and returns the raw response without reading it.
 * No state is kept between calls, so the caller owns the client and the token and must call the
 * methods in whatever order its flow needs. Most calls authenticate with an "Authorization:
 * Bearer" header. revokeToken and both file uploads send the token as a request parameter instead.
 * The list methods fetch a single page, and paging is done by calling them again with a cursor.
 */
package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.HttpMethodBuilder;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.slack.SlackMessage;
import com.adventnet.me.opmanager.service.tpiservice.model.slack.SlackUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Holds no fields and every method is static, so it needs no instance; deciding whether Slack
 * reported success is left to the caller, which reads the returned response.
 */
public class SlackAPIHandler {

    /**
     * Sends a bare GET with no token or headers to whatever URL the caller gives, so the outcome
     * depends only on what that URL returns; any TPIException thrown by execute reaches the caller
     * unchanged.
     */
    public static OpManagerResponse isSlackConnected(OpManagerHTTPClient httpClient, String url) throws TPIException {
        OpManagerResponse response = null;
        response = new HttpMethodBuilder(httpClient, url)
                .createGet()
                .execute();
        return response;
    }

    /**
     * Exchanges an OAuth authorization code for a token at oauth.v2.access; the value passed as
     * client_token is sent under the Slack field name client_secret.
     */
    public static OpManagerResponse getAuthTokenFromSlack(OpManagerHTTPClient httpClient, String client_id, String client_token, String authCode) throws TPIException {
        // Both credential checks run before any request is built, so a missing id or secret fails
        // fast with "SLACK TOKEN" as the exception's second argument and no network call is made.
        if (client_id == null) {
            throw new TPIException("SLACK :: client_id cannot be null", "SLACK TOKEN");
        }

        if (client_token == null) {
            throw new TPIException("SLACK :: client_secret cannot be null", "SLACK TOKEN");
        }

        // authCode has no null check here and is added exactly as given, with the id and secret,
        // as POST parameters rather than query parameters.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("code", authCode));
        params.add(new BasicNameValuePair("client_id", client_id));
        params.add(new BasicNameValuePair("client_secret", client_token));

        OpManagerResponse response = new HttpMethodBuilder(httpClient, "https://slack.com/api/oauth.v2.access")
                .createPost()
                .setPostParams(params)
                .execute();
        return response;
    }

    /**
     * Checks a token against auth.test with a POST that carries only the Bearer header and no body
     * parameters.
     */
    public static OpManagerResponse checkAuth(OpManagerHTTPClient httpClient, String authToken) throws TPIException {
        // String concatenation turns a null token into the literal header value "Bearer null"
        // instead of throwing.
        String bearerToken = "Bearer " + authToken;
        Header[] headerList = {
            new BasicHeader("Authorization", bearerToken)
        };

        OpManagerResponse response = new HttpMethodBuilder(httpClient, "https://slack.com/api/auth.test")
                .createPost()
                .setHeaders(headerList)
                .execute();
        return response;
    }

    /**
     * Unlike the other token calls, this one puts the token in the query string of a GET rather
     * than in an Authorization header.
     */
    public static OpManagerResponse revokeToken(OpManagerHTTPClient httpClient, String authToken) throws TPIException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", authToken));
        // The "test" parameter is always sent as the literal string "false".
        params.add(new BasicNameValuePair("test", "false"));

        OpManagerResponse response = new HttpMethodBuilder(httpClient, "https://slack.com/api/auth.revoke")
                .createGet()
                .setQueryParams(params)
                .execute();
        return response;
    }

    /**
     * Fetches one page of public channels with the page size fixed at 100; pass the cursor from a
     * previous page to continue, or an empty value to start at the beginning.
     */
    public static OpManagerResponse getPublicChannelsList(OpManagerHTTPClient httpClient, String authToken, String cursor) throws TPIException {
        String bearerToken = "Bearer " + authToken;
        Header[] headerList = {
            new BasicHeader("Authorization", bearerToken)
        };

        List<NameValuePair> queryParams = new ArrayList<>();
        queryParams.add(new BasicNameValuePair("types", "public_channel"));
        queryParams.add(new BasicNameValuePair("limit", "100"));
        // Only null, "" and a single space count as "no cursor" and leave the parameter out; any
        // other value, for example two spaces, is sent to Slack as it is.
        if (cursor != null && !cursor.equals("") && !cursor.equals(" ")) {
            queryParams.add(new BasicNameValuePair("cursor", cursor));
        }

        OpManagerResponse response = new HttpMethodBuilder(httpClient, "https://slack.com/api/conversations.list")
                .createGet()
                .setHeaders(headerList)
                .setQueryParams(queryParams)
                .execute();

        return response;
    }

    /**
     * Same request as the public-channel variant, differing only in types=private_channel; it
     * keeps the same fixed limit of 100 and the same cursor rule.
     */
    public static OpManagerResponse getPrivateChannelsList(OpManagerHTTPClient httpClient, String authToken, String cursor) throws TPIException {
        String bearerToken = "Bearer " + authToken;
        Header[] headerList = {
            new BasicHeader("Authorization", bearerToken)
        };

        List<NameValuePair> queryParams = new ArrayList<>();
        queryParams.add(new BasicNameValuePair("types", "private_channel"));
        queryParams.add(new BasicNameValuePair("limit", "100"));
        if (cursor != null && !cursor.equals("") && !cursor.equals(" ")) {
            queryParams.add(new BasicNameValuePair("cursor", cursor));
        }

        OpManagerResponse response = new HttpMethodBuilder(httpClient, "https://slack.com/api/conversations.list")
                .createGet()
                .setHeaders(headerList)
                .setQueryParams(queryParams)
                .execute();

        return response;
    }

    /**
     * Overload that lets the caller pick the page size instead of the fixed 100.
     */
    public static OpManagerResponse getPublicChannelsList(OpManagerHTTPClient httpClient, String authToken, String cursor, int limit) throws TPIException {
        String bearerToken = "Bearer " + authToken;
        Header[] headerList = {
            new BasicHeader("Authorization", bearerToken)
        };

        List<NameValuePair> queryParams = new ArrayList<>();
        queryParams.add(new BasicNameValuePair("types", "public_channel"));
        // The limit is turned into text with no range check, so 200 is sent as "200", and 0 or a
        // negative number is passed on unchanged.
        queryParams.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        if (cursor != null && !cursor.equals("") && !cursor.equals(" ")) {
            queryParams.add(new BasicNameValuePair("cursor", cursor));
        }

        OpManagerResponse response = new HttpMethodBuilder(httpClient, "https://slack.com/api/conversations.list")
                .createGet()
                .setHeaders(headerList)
                .setQueryParams(queryParams)
                .execute();

        return response;
    }

    /**
     * Private-channel counterpart of the overload above, with a limit chosen by the caller.
     */
    public static OpManagerResponse getPrivateChannelsList(OpManagerHTTPClient httpClient, String authToken, String cursor, int limit) throws TPIException {
        String bearerToken = "Bearer " + authToken;
        Header[] headerList = {
            new BasicHeader("Authorization", bearerToken)
        };

        List<NameValuePair> queryParams = new ArrayList<>();
        queryParams.add(new BasicNameValuePair("types", "private_channel"));
        queryParams.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        if (cursor != null && !cursor.equals("") && !cursor.equals(" ")) {
            queryParams.add(new BasicNameValuePair("cursor", cursor));
        }

        OpManagerResponse response = new HttpMethodBuilder(httpClient, "https://slack.com/api/conversations.list")
                .createGet()
                .setHeaders(headerList)
                .setQueryParams(queryParams)
                .execute();

        return response;
    }

    /**
     * Fetches one page of workspace users from users.list, with the same cursor rule the channel
     * lists use.
     */
    public static OpManagerResponse getUsers(OpManagerHTTPClient httpClient, String authToken, String cursor, int limit) throws TPIException {
        String bearerToken = "Bearer " + authToken;
        Header[] headerList = {
            new BasicHeader("Authorization", bearerToken)
        };

        List<NameValuePair> queryParams = new ArrayList<>();
        // The limit is always sent, even when no cursor is given, so the first page is also capped
        // at the caller's size.
        queryParams.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        if (cursor != null && !cursor.equals("") && !cursor.equals(" ")) {
            queryParams.add(new BasicNameValuePair("cursor", cursor));
        }

        OpManagerResponse response = new HttpMethodBuilder(httpClient, "https://slack.com/api/users.list")
                .createGet()
                .setHeaders(headerList)
                .setQueryParams(queryParams)
                .execute();

        return response;
    }

    /**
     * Sends no limit or cursor, so it returns only the first page at Slack's default size; use the
     * paged overload to walk the full list.
     */
    public static OpManagerResponse getUsers(OpManagerHTTPClient httpClient, String authToken) throws TPIException {
        String bearerToken = "Bearer " + authToken;
        Header[] headerList = {
            new BasicHeader("Authorization", bearerToken)
        };

        OpManagerResponse response = new HttpMethodBuilder(httpClient, "https://slack.com/api/users.list")
                .createGet()
                .setHeaders(headerList)
                .execute();

        return response;
    }

    /**
     * To open a direct message channel to a user
     */
    public static OpManagerResponse openMessageChannel(OpManagerHTTPClient httpClient, SlackUser user, String authToken) throws TPIException {
        // The debug flag is read once so the start and end log lines for this call are either both
        // written or both skipped.
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        String bearerToken = "Bearer " + authToken;
        Header[] headerList = {
            new BasicHeader("Authorization", bearerToken)
        };

        List<NameValuePair> postParams = new ArrayList<>();
        // The "users" parameter gets a single user id, which asks conversations.open for a
        // direct-message channel; a null user fails here with a NullPointerException before any
        // request is sent.
        postParams.add(new BasicNameValuePair("users", user.getId()));

        if (isDebugLogsEnabled) {
            TPIConstants.getDebugLogger().log("*** Slack API openMessageChannel starts ***");
            TPIConstants.getDebugLogger().log("Slack API: openMessageChannel: postParams: " + postParams);
        }

        // Parameters and the Bearer header are attached to the same POST, and the order of the two
        // setter calls makes no difference to what is sent.
        OpManagerResponse response = new HttpMethodBuilder(httpClient, "https://slack.com/api/conversations.open")
                .createPost()
                .setPostParams(postParams)
                .setHeaders(headerList)
                .execute();

        if (isDebugLogsEnabled) {
            // The response body is logged only in debug mode, and only after execute has returned
            // normally.
            TPIConstants.getDebugLogger().log("Slack API: openMessageChannel: Response: " + response.getContent());
            TPIConstants.getDebugLogger().log("*** Slack API openMessageChannel ends ***");
        }
        return response;
    }

    /**
     * To send a message to a channel.
     */
    public static OpManagerResponse sendMessage(OpManagerHTTPClient httpClient, SlackMessage slackMessage, String authToken) throws TPIException {
        // Declared outside the try so it is in scope for the return inside the block.
        OpManagerResponse response = null;
        // Read before the try so every catch block can decide whether to write debug lines.
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        try {
            String bearerToken = "Bearer " + authToken;
            Header[] headerList = {
                new BasicHeader("Authorization", bearerToken)
            };

            List<NameValuePair> postParams = new ArrayList<>();
            // Only the channel and the attachments are posted, so any other fields the message
            // object carries are not sent by this call.
            postParams.add(new BasicNameValuePair("channel", slackMessage.getChannel()));
            // All attachments go as a single JSON array serialized into one form field, not as
            // separate parameters.
            postParams.add(new BasicNameValuePair("attachments", slackMessage.getAttachments().toJSONArray().toString()));

            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("*** Slack API sendMessage Starts ***");
                TPIConstants.getDebugLogger().log(" Slack API: sendMessage: postParams: " + postParams);
            }

            response = new HttpMethodBuilder(httpClient, "https://slack.com/api/chat.postMessage")
                    .createPost()
                    .setPostParams(postParams)
                    .setHeaders(headerList)
                    .execute();

            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log(" Slack API: sendMessage: Response: " + response.getContent());
                TPIConstants.getDebugLogger().log("*** Slack API sendMessage ends ***");
            }
            return response;
        } catch (JSONException ex) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log(" Slack API: sendMessage: JSONException: " + ex.getMessage());
                TPIConstants.getDebugLogger().log("*** Slack API sendMessage JSONException ends ***");
            }
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
            // The whole message is serialized again and logged so the failing payload can be
            // inspected next to the error text.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(slackMessage.toJSONObject().toString());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + ex.getMessage(), Integer.valueOf(TPIConstants.SLACK_COMMON_ERROR_CODE));
        } catch (TPIException exx) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log(" Slack API: sendMessage: TPIException: " + exx.getMessage());
                TPIConstants.getDebugLogger().log("*** Slack API sendMessage TPIException ends ***");
            }
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(exx.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(slackMessage.toJSONObject().toString());
            throw exx;
        } catch (Exception e) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log(" Slack API: sendMessage: Exception: " + e.getMessage());
                TPIConstants.getDebugLogger().log("*** Slack API sendMessage Exception ends ***");
            }
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(slackMessage.toJSONObject().toString());
            throw e;
        }
    }

    /**
     * To send a file to Slack
     */
    public static OpManagerResponse sendFile(OpManagerHTTPClient httpClient, String authToken, String channels, String content, String filename, String filetype, String initial_comment, String thread_ts, String title) throws TPIException {
        // Text-content upload: the fields become plain POST parameters, the token travels in the
        // body and no Authorization header is set.
        List<NameValuePair> postParams = fileUploadParams(authToken, channels, content, filename, filetype, initial_comment, thread_ts, title);

        OpManagerResponse response = new HttpMethodBuilder(httpClient, "https://slack.com/api/files.upload")
                .createPost()
                .setPostParams(postParams)
                .execute();

        return response;
    }

    /**
     * Uploads a file from disk to files.upload as a multipart body; the token and the other
     * optional fields are sent as text parts in the same body.
     */
    public static OpManagerResponse sendFile(OpManagerHTTPClient httpClient, String authToken, String channels, File file, String filename, String filetype, String initial_comment, String thread_ts, String title) throws TPIException {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // BROWSER_COMPATIBLE mode writes each part with only a Content-Disposition header, the way
        // an HTML form upload does.
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The file part is always added first, under the field "file", and filename is used both
        // as the part's file name and, further down, as its own text field.
        builder.addBinaryBody("file", file, ContentType.DEFAULT_BINARY, filename);

        // Each optional field becomes a text part only when it is non-null; an empty string is
        // still sent as an empty part.
        if (authToken != null) {
            builder.addTextBody("token", authToken, ContentType.TEXT_PLAIN);
        }
        if (channels != null) {
            builder.addTextBody("channels", channels, ContentType.TEXT_PLAIN);
        }
        if (filename != null) {
            builder.addTextBody("filename", filename, ContentType.TEXT_PLAIN);
        }
        if (filetype != null) {
            builder.addTextBody("filetype", filetype, ContentType.TEXT_PLAIN);
        }
        if (initial_comment != null) {
            builder.addTextBody("initial_comment", initial_comment, ContentType.TEXT_PLAIN);
        }
        if (thread_ts != null) {
            builder.addTextBody("thread_ts", thread_ts, ContentType.TEXT_PLAIN);
        }
        if (title != null) {
            builder.addTextBody("title", title, ContentType.TEXT_PLAIN);
        }

        // Building the entity here fixes the part order to the order the parts were added.
        HttpEntity httpEntity = builder.build();

        // The body is set as a prebuilt entity, so no form parameters are passed to the builder
        // for this request.
        OpManagerResponse response = new HttpMethodBuilder(httpClient, "https://slack.com/api/files.upload")
                .createPost()
                .setEntity(httpEntity)
                .execute();

        return response;
    }

    /**
     * Builds the form fields for the text upload in a fixed order, leaving out nulls and keeping
     * empty strings. For example, with only channels="C1" and content="hi" it returns two pairs:
     * channels=C1 then content=hi.
     */
    private static List<NameValuePair> fileUploadParams(String authToken, String channels, String content, String filename, String filetype, String initial_comment, String thread_ts, String title) {
        List<NameValuePair> postParams = new ArrayList<>();
        if (authToken != null) {
            postParams.add(new BasicNameValuePair("token", authToken));
        }
        if (channels != null) {
            postParams.add(new BasicNameValuePair("channels", channels));
        }
        if (content != null) {
            postParams.add(new BasicNameValuePair("content", content));
        }
        if (filename != null) {
            postParams.add(new BasicNameValuePair("filename", filename));
        }
        if (filetype != null) {
            postParams.add(new BasicNameValuePair("filetype", filetype));
        }
        if (initial_comment != null) {
            postParams.add(new BasicNameValuePair("initial_comment", initial_comment));
        }
        if (thread_ts != null) {
            postParams.add(new BasicNameValuePair("thread_ts", thread_ts));
        }
        if (title != null) {
            postParams.add(new BasicNameValuePair("title", title));
        }

        return postParams;
    }

}
