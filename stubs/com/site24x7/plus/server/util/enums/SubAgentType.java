// Stand-in for the maker's server-agent library (com.site24x7.plus.server.util): the sub-agents a server agent can host.
package com.site24x7.plus.server.util.enums;

public enum SubAgentType {
    APPLOGS_FSAGENT, APM_INSIGHT_FSAGENT;

    /** The name under which the sub-agent is stored and reported. */
    public String getModuleName() {
        return name();
    }
}
