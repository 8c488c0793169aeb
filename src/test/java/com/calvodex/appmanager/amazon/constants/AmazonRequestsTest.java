package com.calvodex.appmanager.amazon.constants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AmazonDiscoveryUtil;

class AmazonRequestsTest
{
    @Test
    void fileShareDiscoveryAsksForTheNextPage()
    {
        AmazonStorageGatewayFileSharesConstants constants = new AmazonStorageGatewayFileSharesConstants();
        APIRequests list = constants.getAPIRequestObjectForListAPI();
        JSONObject firstPage = new JSONObject("{\"FileShareInfoList\":[{\"FileShareARN\":\"arn:share-1\"}],\"NextMarker\":\"page-2\"}");
        assertTrue(AmazonDiscoveryUtil.hasNextPageInJSONResponse(constants, firstPage, list));
        assertEquals("page-2", ((JSONObject) list.getPayload()).getString("Marker"));
    }
}
