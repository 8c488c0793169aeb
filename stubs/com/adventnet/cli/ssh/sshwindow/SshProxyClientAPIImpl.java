// Stand-in for the maker's CLI library (com.adventnet.cli.ssh.sshwindow): the SSH proxy of the terminal window; it offers no operations.
package com.adventnet.cli.ssh.sshwindow;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/** A remote object bound for the terminal window's SSH connections; it has no operations here. */
public class SshProxyClientAPIImpl extends UnicastRemoteObject {

    public SshProxyClientAPIImpl() throws RemoteException {
    }
}
