package com.me.apm.integrations.api.v3.constants;

/**
 * Constants of the Microsoft Teams integration.
 */
public final class MSTeamsConstants {

    /** PRODUCT_NAME of the Teams integration's row in AM_INTEGRATEDPRODUCTS. */
    public static final String PRODUCT_NAME = "MSTeams"; //No I18N

    private MSTeamsConstants() {
    }

    /**
     * How the channels of Teams actions are chosen: LIVE lets an action post to any channel the
     * account sees; PREDEFINED limits actions to the channels stored for the integration.
     */
    public enum IntegrationMode {
        LIVE,
        PREDEFINED;

        /** The mode named by the text (trimmed, any case); a missing or unknown name gives LIVE. */
        public static IntegrationMode from(String mode) {
            // Null, blank or unknown text falls back to LIVE. For example, " predefined " gives
            // PREDEFINED, and "other" gives LIVE.
            if (mode != null) {
                for (IntegrationMode value : values()) {
                    if (value.name().equalsIgnoreCase(mode.trim())) {
                        return value;
                    }
                }
            }
            return LIVE;
        }
    }
}
