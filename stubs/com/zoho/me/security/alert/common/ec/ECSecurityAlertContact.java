// Stand-in for the maker's security-advisory client (com.zoho.me.security.alert): the upload of the contact data to the maker's advisory service, which this build cannot reach: every upload answers with an error.
package com.zoho.me.security.alert.common.ec;

import org.json.JSONObject;

public class ECSecurityAlertContact {

    public JSONObject uploadContactInfo(AlertCommonECData data) {
        return new JSONObject().put("msg", "error").put("reason", "The security advisory service is not available");
    }
}
