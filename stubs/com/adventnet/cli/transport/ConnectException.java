// Stand-in for the maker's CLI library (com.adventnet.cli): prompt-driven sessions over telnet (commons-net) and SSH (JSch).
package com.adventnet.cli.transport;

/** The host could not be reached. */
public class ConnectException extends Exception {

    public ConnectException(String message) {
        super(message);
    }
}
