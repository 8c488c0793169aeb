package com.calvodex.apminsight.apm.client.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Forwards an API call of the admin server to the managed server (MAS) that owns a resource, and
 * hands back its JSON reply.
 */
public class ApmInsightProxyUtil {

    /**
     * Calls uri on the managed server described by masProps (an AM_MAS_SERVER row: HOST, SSLPORT,
     * ALLOTED_GLOBAL_RANGE) over HTTPS with the given method ("Get", "Put", "Post"); with
     * addSyncKey the server-to-server sync key goes along. The parsed reply, or null when the
     * call fails or the managed server does not answer 200.
     */
    public static JSONObject connectToMAS(Map masProps, String uri, boolean addSyncKey, String method) {
        try {
            String host = (String) masProps.get("HOST");
            // SSLPORT and ALLOTED_GLOBAL_RANGE are held as text. A bad or missing value is caught
            // below and gives null.
            int sslPort = Integer.parseInt((String) masProps.get("SSLPORT"));
            int probeIndex = EnterpriseUtil.getManagedServerIndex(Integer.parseInt((String) masProps.get("ALLOTED_GLOBAL_RANGE")));
            // The form parameters start empty; the sync key is added only when addSyncKey is set.
            com.calvodex.eum.url.httpclient.HTTPResponse response = new EnterpriseConnectionUtil().initProbeConnection(host, sslPort, uri)
                    .setMethod(method).setParam(new HashMap<String, String>()).addSynchKeyInFormParam(addSyncKey)
                    .getProbeServerResponse(probeIndex);
            // Only 200 counts as success; any other status, other 2xx included, gives null.
            if (response == null || response.getResponseCode() != 200) {
                AMLog.debug("ApmInsightProxyUtil :: connectToMAS() : no reply from " + host + " for " + uri + (response != null ? " : status " + response.getResponseCode() : ""));
                return null;
            }
            return new JSONObject(response.getResponse());
        } catch (Exception e) {
            AMLog.debug("ApmInsightProxyUtil :: connectToMAS() : " + uri + " : " + e.getMessage());
            return null;
        }
    }
}
