package com.adventnet.me.opmanager.service.tpiservice.model.office365;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recipient of a Graph mail message: {"emailAddress":{"address":..,"name":..}}.
 */
public class Office365MessageAddress implements TPIModelInterface {

    private String address;
    private String name;

    /**
     * Leaves name null, and toJSONObject then omits it: "x" gives
     * {"emailAddress":{"address":"x"}}.
     */
    public Office365MessageAddress(String address) {
        this.address = address;
    }

    public Office365MessageAddress(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    /**
     * Nests the pair one level down under "emailAddress". A null value is dropped rather than
     * written as JSON null.
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject emailAddress = new JSONObject();
        emailAddress.put("address", address);
        emailAddress.put("name", name);
        return new JSONObject().put("emailAddress", emailAddress);
    }
}
