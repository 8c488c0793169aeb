/*
 * Offers URL helpers: a reachability probe that sends one request through a URL data-collector
 * client and reports failures as false, and two string splitters that cut a URL at its slashes
 * into its path part or its protocol-and-host part.
 */
package com.adventnet.appmanager.util;

import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class HttpClient {
    /**
     * Returns false for an unknown host, a failed connection or a message starting Network is
     * unreachable; any other exception leaves the response null, which also gives false, and a
     * response whose error starts Connection refused gives false too.
     */
    public static boolean isNetworkReachable(String url) {
        HTTPResponse eUMResponse = null;
        try {
            URLDatacollectorUtil eumDCUtilObj = null;
            URL eUMUrl =new URL(url);
            boolean isSecured="https".equalsIgnoreCase(eUMUrl.getProtocol());
            // URL.getPort gives -1 when the URL names no port.
            HTTPRequest eUMHtmlRequest = new HTTPRequest(eUMUrl.getHost(),  eUMUrl.getPort(), isSecured);
            eUMHtmlRequest.setFormSubmissionData("G");
            eumDCUtilObj = new URLDatacollectorUtil();
            eUMResponse = eumDCUtilObj.getResponse(eUMHtmlRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (exception instanceof UnknownHostException || exception
                    instanceof ConnectException) {
                return false;
            }
            String message = exception.getMessage();
            if (message != null && message.startsWith("Network is unreachable")) {
                return false;
            }
        }

        if (eUMResponse == null ||(eUMResponse != null && eUMResponse.getErrorMsg().startsWith("Connection refused"))) {
            return false;
        }
        return true;
    } //end isNetworkReachable()

    public static String getURI(String url) {
        StringTokenizer tokens = new StringTokenizer(url, "/");
        StringBuffer uri = new StringBuffer();
        int i = 0;
        while (tokens.hasMoreTokens()) {
            if (i < 2) {
                tokens.nextToken();
            }
            else {
                uri.append("/");
                uri.append(tokens.nextToken());
            }
            i++;
        }
        if (i == 0) {
            uri = new StringBuffer("/");
        }
        return uri.toString();
    }

    public static String getHostPort(String url) {
        StringTokenizer tokens = new StringTokenizer(url, "/");
        String http = tokens.nextToken();     //Protocol
        String hostport = tokens.nextToken(); //HostPort
        return http + "//" + hostport + "/";
    }
}
