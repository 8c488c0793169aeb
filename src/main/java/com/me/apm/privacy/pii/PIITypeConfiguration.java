package com.me.apm.privacy.pii;

import com.me.apm.privacy.consent.ConsentUtil;

/**
 * Sets up, at the start, the consent configuration of each type of personal data the product can
 * hand to another service (PIIConstants.ConsentModule): a first start stores every module's
 * default consent.
 */
public class PIITypeConfiguration {

    public static void init() {
        // All the setup is done by ConsentUtil.init; this class holds no state.
        ConsentUtil.init();
    }
}
