// Stand-in for a vendor SSH library (com.maverick): its algorithm settings applied to JSch, which does the SSH work here.
package com.maverick.ssh;

public class SshException extends Exception {

    public SshException(String message) {
        super(message);
    }
}
