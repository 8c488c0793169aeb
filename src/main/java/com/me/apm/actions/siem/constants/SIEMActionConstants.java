/*
 * Holds the string keys used by SIEM actions, and an enum that pairs each syslog format with its
 * numeric name.
 */
package com.me.apm.actions.siem.constants;

import java.util.Arrays;
import java.util.Optional;

public class SIEMActionConstants {
    public static final String SIEM_APM_VARIABLES = "apm_variables"; //No I18N
    public static final String SYS_LOG_RFC_3164 = "RFC-3164"; //No I18N
    public static final String SYS_LOG_RFC_5424 = "RFC-5424"; //No I18N

    public enum SIEM_LOG_FORMAT{
        RFC_3164("3164"), // No I18N
        RFC_5424("5424"); // No I18N

        private final String name;

        SIEM_LOG_FORMAT(String name)
        {
            this.name = name;
        }

        public String getName(){
            return this.name;
        }

        /**
         * Compares only the numeric name, ignoring case. "5424" yields RFC_5424, while "RFC-5424"
         * or null yields an empty Optional.
         */
        public static Optional<SIEM_LOG_FORMAT> from(String name){
            return Arrays.stream(SIEM_LOG_FORMAT.values()).filter(p->p.name.equalsIgnoreCase(name)).findFirst();
        }
    }
}
