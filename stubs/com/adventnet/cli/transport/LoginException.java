// Stand-in for the maker's CLI library (com.adventnet.cli): prompt-driven sessions over telnet (commons-net) and SSH (JSch).
package com.adventnet.cli.transport;

/** The host refused the login. */
public class LoginException extends Exception {

    public LoginException(String message) {
        super(message);
    }
}
