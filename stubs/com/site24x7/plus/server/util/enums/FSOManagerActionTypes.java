// Stand-in for the maker's server-agent library (com.site24x7.plus.server.util): what the agent's service manager can do with a sub-agent.
package com.site24x7.plus.server.util.enums;

import java.util.Locale;

public enum FSOManagerActionTypes {
    ENABLE, DISABLE, START, STOP, RESTART, UNINSTALL, UPGRADE;

    /** The action as it is named in requests: the lower-case constant name. */
    public String getAction() {
        return name().toLowerCase(Locale.ROOT);
    }
}
