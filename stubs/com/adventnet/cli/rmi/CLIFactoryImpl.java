// Stand-in for the maker's CLI library (com.adventnet.cli.rmi): the factory that offered CLI sessions to remote clients; it offers none.
package com.adventnet.cli.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/** A remote object bound under a name for clients that open CLI sessions through the server; it has no operations here. */
public class CLIFactoryImpl extends UnicastRemoteObject {

    public CLIFactoryImpl() throws RemoteException {
    }
}
