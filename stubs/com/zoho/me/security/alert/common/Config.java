// Stand-in for the maker's security-advisory client (com.zoho.me.security.alert): the advisory settings and the verification states fetched from the service (none in this build).
package com.zoho.me.security.alert.common;

import java.util.Properties;

public class Config {

    private static final Config INSTANCE = new Config();

    private final Properties config = new Properties();

    public static Config getInstance() {
        return INSTANCE;
    }

    public Properties getConfig() {
        return config;
    }

    /** The verification state fetched for the address; null, as this build fetches none. */
    public String getEmailVerificationStatus(String mail) {
        return null;
    }
}
