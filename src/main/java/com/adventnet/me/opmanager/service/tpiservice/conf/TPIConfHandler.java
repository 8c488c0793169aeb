package com.adventnet.me.opmanager.service.tpiservice.conf;

/**
 * The OAuth client registrations the integrations sign in with.
 */
public interface TPIConfHandler {

    /**
     * In DefaultTPIConfHandler each getter returns null when its key is absent.
     */
    String getSdp_oauth_client_id();

    String getSdp_oauth_client_token();

    String getSlack_oauth_client_id();

    String getSlack_oauth_client_token();
}
