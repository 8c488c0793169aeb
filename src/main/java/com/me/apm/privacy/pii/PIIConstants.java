package com.me.apm.privacy.pii;

/**
 * Features that send personal data to another product or service and need the user's consent.
 */
public interface PIIConstants {

    /**
     * Declaration order fixes ordinal() and the order of values().
     */
    enum ConsentModule {
        SDPCMDB, SDPTICKET, SNOWTICKET, METRACK, ALARMSONE, SLACK
    }
}
