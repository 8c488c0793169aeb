// Stand-in for a vendor SSH library (com.maverick): its algorithm settings applied to JSch, which does the SSH work here.
package com.maverick.ssh2;

/** The transport layer of an SSH connection, as the source of its events. */
public class TransportProtocol {
}
