/*
 * Fetches remote download metadata over HTTP GET. getUrlResponse splits a URL into host, port,
 * path and query, decides per host whether a proxy is needed, and passes the request to
 * URLDatacollectorUtil; on an exception it returns an empty map. getDownloadLinksFromME reads a
 * 200 body as properties. getDownloadRowsFromCreator fills placeholders into an API template and
 * returns the "data" array of a JSON body whose code is 3000, and getDownloadLinkFromCreator takes
 * the first such row. Exceptions are logged and become empty or null results rather than being
 * thrown.
 */
package com.calvodex.appmanager.download;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExternalDownload {
        /**
         * Sends a GET request through the standard URL response flow and parses the
         * response body as a {@code .properties} file.
         *
         * @param meLink URL to fetch
         * @return Properties map of keys declared in the response body
         */
        public static Properties getDownloadLinksFromME(String meLink) {

            Properties externalAPIs = new Properties();
            try {
                HashMap<String, Object> urlResponse = getUrlResponse(meLink);

                // An empty map means no response was collected, so the caller gets empty
                // Properties rather than null.
                if (urlResponse.isEmpty()) {
                    AMLog.debug("[ExternalDownload] :: getDownloadLinksFromME() :: No response from the target site");
                    return externalAPIs;
                }

                // The status code is held in the map as a String; a missing or non-numeric value
                // throws here and ends in the catch, which returns the still-empty Properties.
                int responseCode = Integer.parseInt((String) urlResponse.get("responsecode"));

                if (responseCode == 200) {
                    String htmlResponse = (String) urlResponse.get("htmlresponse");
                    // The body is read as key=value lines, so each key it declares becomes an
                    // entry in the returned Properties.
                    externalAPIs.load(new StringReader(htmlResponse));
                } else {
                    AMLog.debug("[ExternalDownload] :: getDownloadLinksFromME() :: Failed to fetch the external download links :: Response code :: " + responseCode);
                }

            } catch (Exception e) {
                AMLog.rumDebug("[ExternalDownload] :: getDownloadLinksFromME() :: Exception while getting the download link :: Message :: " + e.getMessage());
            }
            return externalAPIs;
        }
    /*
        Returns the first row fetched from the creator API, or an empty object if none.
    */
        public static JSONObject getDownloadLinkFromCreator(String creatorAPI, String[] keys, String[] values){
            try{
                JSONArray rows = getDownloadRowsFromCreator(creatorAPI, keys, values);
                // Both a null result and an empty array fall through to a new empty JSONObject, so
                // callers of this method never receive null.
                if(rows != null && rows.length() > 0) {
                    return rows.getJSONObject(0);
                }
            }catch(Exception ex){
                AMLog.debug("[ExternalDownload] :: getDownloadLinkFromCreator() :: Exception occurred :: "+ex.getMessage());
            }
            return new JSONObject();
        }

        public static JSONArray getDownloadRowsFromCreator(String creatorAPI, String[] keys, String[] values){
            try {
                // Keys and values are paired by index, so values needs at least as many entries as
                // keys; replaceAll treats each key as a regex and each value as a replacement
                // string. For example, key "PKG" and value "FSO-Agent" turn "...?name=PKG" into
                // "...?name=FSO-Agent".
                for(int i=0; i<keys.length; i++){
                    creatorAPI = creatorAPI.replaceAll(keys[i], values[i]);
                }
                HashMap<String, Object> urlResponse = getUrlResponse(creatorAPI);
                if (urlResponse.isEmpty()) {
                    AMLog.debug("[ExternalDownload] :: getDownloadRowsFromCreator() :: No response from the target site");
                    return null;
                }
                int responseCode = Integer.parseInt((String) urlResponse.get("responsecode"));
                if (responseCode != 200) {
                    return null;
                }
                String htmlResponse = (String) urlResponse.get("htmlresponse");
                JSONObject jsonResponse = new JSONObject(htmlResponse);
                // Only a body carrying code 3000 counts as success; a missing or different code
                // returns null, just as a non-200 status does.
                if(!jsonResponse.has("code") || jsonResponse.getInt("code") != 3000){
                    AMLog.debug("[ExternalDownload] :: getDownloadRowsFromCreator() :: Invalid response from creator :: " + jsonResponse);
                    return null;
                }
                return jsonResponse.getJSONArray("data");
            }catch (Exception ex){
                AMLog.debug("[ExternalDownload] :: getDownloadRowsFromCreator() :: Exception occurred :: "+ex.getMessage());
            }
            return null;
        }

        public static HashMap<String, Object> getUrlResponse(String link){
            HashMap<String, Object> urlResponse = new HashMap<>();
            try{
                URL url = new URL(link);
                String host = url.getHost();
                int port = url.getPort();
                // HTTPS is chosen from the scheme prefix; getPort() gives -1 when the URL has no
                // explicit port, and that value is passed on unchanged.
                boolean isSslEnabled = link.startsWith("https");
                String urlPath = StringUtils.isNotEmpty(url.getPath()) ? url.getPath() : null;
                String queryParam = url.getQuery();

                if(urlPath != null && !StringUtils.isEmpty(queryParam)) {
                    urlPath += "?" + queryParam;
                }

                boolean isProxyRequired = ProxyUtil.isProxyRequired(host);
                Properties proxyProps = new Properties();
                if (isProxyRequired) {
                    proxyProps = ProxyUtil.getProxyProps();
                }
                // The proxy decision is recorded inside proxyProps as well as being passed as its
                // own argument.
                proxyProps.put("isProxyRequired", String.valueOf(isProxyRequired));

                URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
                urlUtil.setFormSubmissionData("G");
                urlUtil.useHTTPClient5();
                urlResponse = urlUtil.getData(host, port, isSslEnabled,
                        null, null, urlPath, isProxyRequired, proxyProps);
            }catch(Exception e){
                AMLog.rumDebug("[ExternalDownload] :: getUrlResponse() :: Exception while getting the URL response :: "+e.getMessage());
            }
            return urlResponse;
        }

}
