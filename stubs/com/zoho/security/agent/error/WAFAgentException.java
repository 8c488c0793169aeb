// Stand-in for the maker's security-advisory client (com.zoho.me.security.alert): a failure of the agent.
package com.zoho.security.agent.error;

public class WAFAgentException extends Exception {

    public WAFAgentException(String message) {
        super(message);
    }
}
