/*
 * Sends one GET or POST request, with optional form parameters, custom headers and an HTTP proxy,
 * then exposes the status code and the response body. The caller builds the object, may change the
 * timeouts and the encoding, and then calls sendGetRequest or sendPostRequest. After that the body
 * is read once through getResponseAsText, downloadAsFile or getInputStream, and closeConnection
 * ends the exchange. Both send methods build the parameter string with getURLData, open the
 * connection in init and finish in sendRequest, which stores the code and the stream the read
 * methods share.
 */
package com.adventnet.appmanager.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class CustomHttpUtil {

    private String url;
    private HttpURLConnection conn = null;
    private Map<String, String> headers;
    private boolean encodeParams = false;
    private Properties proxyDetails;
    private String queryParam = "";

    /**
     * Both timeouts are in seconds; init multiplies them by 1000 and applies them only to
     * connections it opens after they are set.
     */
    private int connectionTimeout = 60;
    private int readTimeout = 60;
    Map<String, String> formParams;

    private InputStream is;
    private int responseCode;

    public CustomHttpUtil(String url, Map<String, String> formParams, Map<String, String> headers, Properties proxyDetails) {
        this.url = url;
        this.formParams = formParams;
        this.headers = headers;
        this.proxyDetails = proxyDetails;
    }

    public void setTimeouts(int connectionTimeout, int readTimeout) {
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * When true, getURLData URL-encodes each key and value; it must be set before a send call to
     * take effect.
     */
    public void setEncodeParams(boolean encodeParams) {
        this.encodeParams = encodeParams;
    }

    public void sendGetRequest() throws IOException {

        // Parameters are appended to the query string: with url "/p?k=v" and parameter a=1 the
        // result is "/p?k=v&a=1", with url "/p" it is "/p?a=1", and an empty parameter string
        // leaves the URL unchanged.
        String fullUrl = url;
        queryParam = getURLData(formParams);
        if (!queryParam.isEmpty()) {
            if (url.contains("?")) {
                fullUrl = url + "&" + queryParam;
            } else {
                fullUrl = url + "?" + queryParam;
            }
        }

        init(fullUrl);
        conn.setRequestMethod("GET");
        sendRequest();
    }

    public void sendPostRequest() throws IOException {
        init(url);

        queryParam = getURLData(formParams);
        conn.setRequestMethod("POST");

        // The body has to be written before sendRequest reads the response code, because the
        // output stream can't be written once the response is read; with no parameters no body is
        // sent, getBytes uses the platform default charset, and no Content-Type is set unless
        // headers supplies one.
        if (!queryParam.isEmpty()) {
            conn.setDoOutput(true);
            byte[] postDataBytes = queryParam.getBytes();
            conn.getOutputStream().write(postDataBytes);
        }

        sendRequest();
    }

    private void init(String url) throws IOException {
        URL urlConn = new URL(url);

        // A proxy is used only when both proxyHost and proxyPort are present, and proxyPort must
        // parse as an int or NumberFormatException is thrown.
        if (proxyDetails != null && proxyDetails.containsKey("proxyHost") && proxyDetails.containsKey("proxyPort")) {
            final String proxyHost = proxyDetails.getProperty("proxyHost");
            int proxyPort = Integer.parseInt(proxyDetails.getProperty("proxyPort"));
            final String proxyUser = proxyDetails.getProperty("proxyUsername");
            final String proxyPass = proxyDetails.getProperty("proxyPassword");
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            conn = (HttpURLConnection) urlConn.openConnection(proxy);

            if (proxyUser != null && !proxyUser.isEmpty() &&
                    proxyPass != null && !proxyPass.isEmpty()) {
                // Authenticator.setDefault applies to the whole JVM, so these credentials replace
                // any earlier default and stay in place for later connections too.
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(proxyUser, proxyPass.toCharArray());
                    }
                });
            }
        } else {
            conn = (HttpURLConnection) urlConn.openConnection();
        }

        conn.setConnectTimeout(connectionTimeout * 1000);
        conn.setReadTimeout(readTimeout * 1000);
        // Redirects are not followed, so the caller gets a 3xx status as it is.
        conn.setInstanceFollowRedirects(false);
        initHeaders(headers);
    }

    private String getURLData(Map<String, String> params) {
        StringBuilder formData = new StringBuilder();

        if (params != null && !params.isEmpty()) {

            // Entries with a null key or value are skipped with no separator, and the order
            // follows the map's iteration order; for example {a=1, b=x y} gives "a=1&b=x y", or
            // "a=1&b=x+y" with encodeParams.
            for (Map.Entry<String, String> param : params.entrySet()) {

                if (param.getKey() == null || param.getValue() == null) {
                    continue;
                }

                if (formData.length() != 0) {
                    formData.append('&');
                }

                if (encodeParams) {
                    formData.append(URLEncoder.encode(param.getKey()))
                            .append('=')
                            .append(URLEncoder.encode(param.getValue()));
                } else {
                    formData.append(param.getKey())
                            .append('=')
                            .append(param.getValue());
                }

            }

        }

        return formData.toString();
    }


    private void initHeaders(Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> param : headers.entrySet()) {
                if (param.getKey() == null) {
                    continue;
                }
                conn.addRequestProperty(param.getKey(), param.getValue());
            }
        }
    }

    /**
     * getResponseCode sends the request if it has not been sent yet; codes 200 to 299 use the
     * normal stream and every other code takes getErrorStream, which can be null.
     */
    private void sendRequest() throws IOException {
        responseCode = conn.getResponseCode();

        is =  (responseCode >= 200 && responseCode < 300)
                ? conn.getInputStream() : conn.getErrorStream();
    }

    private void copyData(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[8192];
        int len;

        while ((len = is.read(buf)) != -1) {
            os.write(buf, 0, len);
        }

        os.flush();
    }

    /**
     * The try-with-resources closes the shared stream, so the body can be consumed only once, here
     * or by downloadAsFile; the bytes are always decoded as UTF-8.
     */
    public String getResponseAsText() throws IOException {
        if (is == null) {
            return "";
        }

        try (InputStream input = is; ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            copyData(input, os);
            return os.toString(StandardCharsets.UTF_8.toString());
        }
    }

    public void downloadAsFile(String filePath) throws IOException {
        if (is == null) {
            return;
        }

        try (InputStream input = is; FileOutputStream os = new FileOutputStream(filePath)) {
            copyData(input, os);
        }
    }

    public InputStream getInputStream() {
        return is;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void closeConnection() {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the default socket factory for every HttpsURLConnection created later in the JVM;
     * null key and trust managers make the context use the platform defaults.
     */
    public static void initSSLFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new java.security.SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }
}
