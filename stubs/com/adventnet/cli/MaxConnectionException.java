// Stand-in for the maker's CLI library (com.adventnet.cli): prompt-driven sessions over telnet (commons-net) and SSH (JSch).
package com.adventnet.cli;

/** Opening a session would pass the connection limit of its host or of the whole process. */
public class MaxConnectionException extends Exception {

    public MaxConnectionException(String message) {
        super(message);
    }
}
