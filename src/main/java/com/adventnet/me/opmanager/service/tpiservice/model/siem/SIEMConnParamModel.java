package com.adventnet.me.opmanager.service.tpiservice.model.siem;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * Where the SIEM listens: host, transport protocol and port.
 */
public class SIEMConnParamModel implements TPIModelInterface {

    private String host;
    private String protocol;
    private int port;

    /**
     * Values are stored as given. The port is not range-checked, and a null host or protocol is
     * left out of toJSONObject.
     */
    public SIEMConnParamModel(String host, String protocol, int port) {
        this.host = host;
        this.protocol = protocol;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getPort() {
        return port;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("host", host);
        jsonObject.put("protocol", protocol);
        jsonObject.put("port", port);
        return jsonObject;
    }
}
