/*
 * Shared constants for SIEM integrations: the operation kinds, the supported products keyed by a
 * lowercase name, a default syslog format, and the audit group name and id.
 */
package com.me.apm.integrations.constants;

import java.util.Arrays;
import java.util.Optional;

public class SIEMConstants {
    public enum Operation {
        add,
        update,
        delete
    }

    public enum SIEMProducts {
        SIEM("custom"),
        Splunk("splunk");

        private final String name;

        SIEMProducts(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Matches on the lowercase name field, not the constant name, ignoring case: "SPLUNK"
         * gives Splunk and "custom" gives SIEM, but "SIEM" gives an empty Optional.
         */
        public static Optional<SIEMProducts> from(String name) {
            return Arrays.stream(SIEMProducts.values()).filter(p->p.name.equalsIgnoreCase(name)).findFirst();
        }
    }

    public static final String DEFAULT_SYSLOG_FORMAT = "RFC-5424";
    public static final String APM_AUDIT_GROUP_NAME =  "Applications Manager";
    public static final int APM_AUDIT_GROUP_ID = 1;
}
