// Stand-in for the maker's web application firewall agent (com.zoho.security): a failure of the agent.
package com.zoho.security.agent.error;

public class WAFAgentException extends Exception {

    public WAFAgentException(String message) {
        super(message);
    }
}
