// Stand-in for the maker's JMX agent security library (com.adventnet.agent.security): a failed authentication.
package com.adventnet.agent.security;

public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
