/*
 * Sends one mail through Graph's /me/sendMail by posting the Office365Mail's JSON through the
 * OauthClient's request factory, and returns whether the reply status was 202.
 */
package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.model.office365.Office365Mail;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.io.IOException;

import org.json.JSONException;

public class Office365APIHandler {

    public static Boolean senMail(OauthClient oauthClient, Office365Mail mail) throws IOException, JSONException {
        HttpResponse response = null;
        // Only read after a successful execute, because every exception is rethrown before the
        // return.
        int statCode = 0;

        try {
            HttpContent content = ByteArrayContent.fromString("application/json",
                    mail.toJSONObject().toString());
            response = oauthClient.getRequestFactory().buildPostRequest(new GenericUrl("https://graph.microsoft.com/v1.0/me/sendMail"), content).execute();
            // Any other success code, such as 200, makes the method return false rather than
            // throw.
            statCode = response.getStatusCode();

        } catch (Exception ex) {
            // Rethrown unchanged; Java's precise rethrow lets this compile, since the try body
            // only throws the declared IOException and JSONException or unchecked exceptions.
            throw ex;
        } finally {
            // Runs on success and failure alike, releasing the connection whenever a reply was
            // received.
            if (response != null) {
                response.disconnect();
            }
        }
        //for successful processing, response will be 202 Accepted
        return statCode == 202;
    }
}
