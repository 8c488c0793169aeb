package com.me.apm.integrations.api.v3.service;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.integrations.api.v3.model.MSTeamsChannelModel;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls Microsoft Graph (graph.microsoft.com/v1.0) with the integration's delegated access token:
 * the account's joined teams and their channels, a channel's files folder, file uploads into that
 * folder, and channel messages with file (reference) attachments. A response other than 2xx is
 * thrown as a GraphApiException whose message carries "HTTP &lt;status&gt;".
 */
public class MSTeamsAPIClient {

    private static final String GRAPH_HOST = "graph.microsoft.com"; //No I18N
    private static final String GRAPH_BASE_URL = "https://" + GRAPH_HOST + "/v1.0"; //No I18N

    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(30);
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(60);
    /**
     * Upload gets its own timeout because the whole file goes in one PUT, and the request timeout
     * covers the full exchange.
     */
    private static final Duration UPLOAD_TIMEOUT = Duration.ofMinutes(10);

    /** A Graph answer other than 2xx: its status and the Retry-After hint (seconds, 0 when none). */
    public static class GraphApiException extends IOException {

        private static final long serialVersionUID = 1L;

        private final int statusCode;
        private final long retryAfterSeconds;

        public GraphApiException(int statusCode, long retryAfterSeconds, String message) {
            super(message);
            this.statusCode = statusCode;
            this.retryAfterSeconds = retryAfterSeconds;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public long getRetryAfterSeconds() {
            return retryAfterSeconds;
        }
    }

    /** The teams the signed-in account is a member of (team id and name only). */
    public List<MSTeamsChannelModel> listJoinedTeams(String accessToken) throws IOException {
        List<MSTeamsChannelModel> teams = new ArrayList<MSTeamsChannelModel>();
        for (JSONObject team : getAllValues(accessToken, GRAPH_BASE_URL + "/me/joinedTeams")) { //No I18N
            MSTeamsChannelModel model = new MSTeamsChannelModel();
            // A null default, so a missing field gives null rather than an empty string.
            model.setTeamId(team.optString("id", null));
            model.setTeamName(team.optString("displayName", null));
            teams.add(model);
        }
        return teams;
    }

    /** The channels of a team; each carries the given team id and team name. */
    public List<MSTeamsChannelModel> listChannels(String accessToken, String teamId, String teamName) throws IOException {
        List<MSTeamsChannelModel> channels = new ArrayList<MSTeamsChannelModel>();
        for (JSONObject channel : getAllValues(accessToken, GRAPH_BASE_URL + "/teams/" + segment(teamId) + "/channels")) { //No I18N
            MSTeamsChannelModel model = new MSTeamsChannelModel();
            model.setTeamId(teamId);
            model.setTeamName(teamName);
            model.setChannelId(channel.optString("id", null));
            model.setChannelName(channel.optString("displayName", null));
            channels.add(model);
        }
        return channels;
    }

    /** The driveItem of the channel's files folder (its id, and parentReference.driveId). */
    public JSONObject getChannelFilesFolder(String accessToken, String teamId, String channelId) throws IOException {
        String url = GRAPH_BASE_URL + "/teams/" + segment(teamId) + "/channels/" + segment(channelId) + "/filesFolder"; //No I18N
        return new JSONObject(send(request(accessToken, url, REQUEST_TIMEOUT).GET().build()));
    }

    /** Uploads the file into the folder under the given name (replacing a file of that name) and returns its driveItem. */
    public JSONObject uploadFileToDrive(String accessToken, String driveId, String folderItemId, File file, String fileName) throws IOException {
        // The ":/name:/content" form addresses a child of the folder by name. segment() encodes
        // "/" too, so the file name cannot reach into subfolders.
        String url = GRAPH_BASE_URL + "/drives/" + segment(driveId) + "/items/" + segment(folderItemId) + ":/" + segment(fileName) + ":/content"; //No I18N
        HttpRequest.Builder builder = request(accessToken, url, UPLOAD_TIMEOUT).header("Content-Type", "application/octet-stream"); //No I18N
        return new JSONObject(send(builder.PUT(HttpRequest.BodyPublishers.ofFile(file.toPath())).build()));
    }

    /**
     * Posts a channel message: the title as its subject, the detail text (HTML-escaped, line
     * breaks kept), the extra HTML as given, and one reference to each attachment. Returns the
     * created chatMessage.
     */
    public JSONObject postChannelMessageWithAttachment(String accessToken, String teamId, String channelId, String titleMessage,
            String detailMessage, String extraHtml, List<JSONObject> attachments) throws IOException {
        StringBuilder content = new StringBuilder();
        if (detailMessage != null && !detailMessage.trim().isEmpty()) {
            // Escaping runs before the line breaks become <br>. In the other order, the inserted
            // tags would be escaped as well. "a<b\r\nc" gives "a&lt;b<br>c".
            content.append(AMSecurityUtil.encodeHTML(detailMessage).replace("\r\n", "\n").replace("\n", "<br>")); //No I18N
        }
        if (extraHtml != null) {
            // Appended without escaping, so it must already be the HTML that should show.
            content.append(extraHtml);
        }
        JSONArray messageAttachments = new JSONArray();
        if (attachments != null) {
            for (JSONObject attachment : attachments) {
                // Graph places each attachment where its <attachment id> tag stands in the body.
                content.append("<attachment id=\"").append(attachment.getString("id")).append("\"></attachment>"); //No I18N
                messageAttachments.put(attachment);
            }
        }
        // A message body may not be empty: a message with a title only shows the title.
        if (content.length() == 0 && titleMessage != null) {
            content.append(AMSecurityUtil.encodeHTML(titleMessage));
        }
        JSONObject body = new JSONObject();
        body.put("contentType", "html"); //No I18N
        body.put("content", content.toString()); //No I18N
        JSONObject message = new JSONObject();
        // The subject is set only when the title has non-blank text. A blank title sends no
        // subject.
        if (titleMessage != null && !titleMessage.trim().isEmpty()) {
            message.put("subject", titleMessage); //No I18N
        }
        message.put("body", body); //No I18N
        // The "attachments" key is left out entirely when there are none.
        if (messageAttachments.length() > 0) {
            message.put("attachments", messageAttachments); //No I18N
        }
        String url = GRAPH_BASE_URL + "/teams/" + segment(teamId) + "/channels/" + segment(channelId) + "/messages"; //No I18N
        HttpRequest.Builder builder = request(accessToken, url, REQUEST_TIMEOUT).header("Content-Type", "application/json"); //No I18N
        return new JSONObject(send(builder.POST(HttpRequest.BodyPublishers.ofString(message.toString(), StandardCharsets.UTF_8)).build()));
    }

    /**
     * The reference attachment of an uploaded driveItem: its id is the GUID of the item's eTag
     * ("{GUID},version"), its contentUrl the item's webUrl. Null when either is missing.
     */
    public static JSONObject buildReferenceAttachment(JSONObject driveItem) {
        if (driveItem == null) {
            return null;
        }
        String eTag = driveItem.optString("eTag", ""); //No I18N
        String webUrl = driveItem.optString("webUrl", ""); //No I18N
        int open = eTag.indexOf('{');
        // Searching from open + 1 finds the brace that closes this one. When open is -1, the
        // search starts at 0.
        int close = eTag.indexOf('}', open + 1);
        // Rejects an eTag with no "{", no "}" after it, or an empty "{}" pair. Also rejects a
        // missing webUrl.
        if (open < 0 || close <= open + 1 || webUrl.isEmpty()) {
            return null;
        }
        JSONObject attachment = new JSONObject();
        // eTag "\"{AB12-CD34},2\"" gives id "ab12-cd34".
        attachment.put("id", eTag.substring(open + 1, close).toLowerCase()); //No I18N
        attachment.put("contentType", "reference"); //No I18N
        attachment.put("contentUrl", webUrl); //No I18N
        attachment.put("name", driveItem.optString("name", null)); //No I18N
        return attachment;
    }

    /** The "value" items of a Graph collection, following @odata.nextLink over all pages. */
    private List<JSONObject> getAllValues(String accessToken, String url) throws IOException {
        List<JSONObject> values = new ArrayList<JSONObject>();
        String next = url;
        // Ends when a page carries no @odata.nextLink. That link is a full URL, so it is requested
        // as it stands. All pages are held in memory together.
        while (next != null && !next.isEmpty()) {
            JSONObject page = new JSONObject(send(request(accessToken, next, REQUEST_TIMEOUT).GET().build()));
            JSONArray items = page.optJSONArray("value"); //No I18N
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    values.add(items.getJSONObject(i));
                }
            }
            next = page.optString("@odata.nextLink", null); //No I18N
        }
        return values;
    }

    private static HttpRequest.Builder request(String accessToken, String url, Duration timeout) {
        return HttpRequest.newBuilder(URI.create(url)).timeout(timeout)
                .header("Authorization", "Bearer " + accessToken) //No I18N
                .header("Accept", "application/json"); //No I18N
    }

    /** Sends the request and returns the body of a 2xx answer; any other answer is thrown. */
    private static String send(HttpRequest request) throws IOException {
        // A new client per request, so proxy settings are read afresh on every call.
        HttpClient.Builder client = HttpClient.newBuilder().connectTimeout(CONNECT_TIMEOUT);
        if (ProxyUtil.isProxyRequired(GRAPH_HOST)) {
            Properties proxy = ProxyUtil.getProxyProps();
            // Integer.parseInt throws a NumberFormatException, not an IOException, when the port
            // property is missing or not a number.
            client.proxy(ProxySelector.of(new InetSocketAddress(proxy.getProperty("host"), Integer.parseInt(proxy.getProperty("port"))))); //No I18N
        }
        HttpResponse<String> response;
        try {
            response = client.build().send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (InterruptedException ie) {
            // Restores the interrupt flag before rethrowing, so callers up the stack still see the
            // interrupt.
            Thread.currentThread().interrupt();
            throw new IOException("Graph API request interrupted", ie); //No I18N
        }
        int status = response.statusCode();
        if (status >= 200 && status < 300) {
            // An empty 2xx body, such as a 204, becomes "{}" so that callers' new JSONObject(...)
            // does not fail.
            return response.body() == null || response.body().isEmpty() ? "{}" : response.body(); //No I18N
        }
        long retryAfter = 0;
        try {
            // Only the seconds form is read. A missing header gives 0, and an HTTP-date hint also
            // stays 0 through the catch below.
            retryAfter = Long.parseLong(response.headers().firstValue("Retry-After").orElse("0").trim()); //No I18N
        } catch (NumberFormatException nfe) {
            // an HTTP-date hint is not used; the caller's fallback wait applies
        }
        // The message always holds "HTTP <status>", followed by the Graph error detail.
        throw new GraphApiException(status, retryAfter, "Graph API error: HTTP " + status + " - " + errorDetail(response.body())); //No I18N
    }

    /** Graph's "error.code: error.message", or the raw body when it is no Graph error. */
    private static String errorDetail(String body) {
        if (body == null || body.trim().isEmpty()) {
            return "no response body"; //No I18N
        }
        try {
            JSONObject error = new JSONObject(body).optJSONObject("error"); //No I18N
            if (error != null) {
                // optString gives "" for a missing code or message, so the result can be just ":
                // ".
                return error.optString("code") + ": " + error.optString("message"); //No I18N
            }
        } catch (Exception e) {
            // not JSON: the raw body is reported
        }
        return body;
    }

    /** One URL path segment, percent-encoded (a space as %20). */
    private static String segment(String value) {
        // URLEncoder encodes for forms and turns a space into "+", which a path would read as a
        // literal plus. A "+" in the value is encoded as "%2B" first, so this replace only hits
        // spaces. "Q1 plan.pdf" gives "Q1%20plan.pdf", and null gives an empty segment.
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8).replace("+", "%20"); //No I18N
    }
}
