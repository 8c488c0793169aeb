// Stand-in for the maker's telnet window library (com.adventnet.telnet.telnetwindow): the remote telnet relay that a client window talks through.
package com.adventnet.telnet.telnetwindow;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface TelnetProxyClientAPI extends Remote {

    int connect(String host, int port) throws IOException, RemoteException;

    int connect(String host, int port, String streamHandlerClassName) throws IOException, RemoteException;

    byte[] readAsByteArray(int handle) throws IOException, RemoteException;

    void disconnect(int sessionID) throws IOException, RemoteException;

    void write(int sessionID, byte c) throws IOException, RemoteException;

    void write(int sessionID, byte[] cmnd) throws IOException, RemoteException;

    void setSocketTimeout(int sessionID, int timeOut) throws IOException, RemoteException;

    int read(int sessionID, byte[] readBuffer) throws IOException, RemoteException;

    String login(int sessionID, String userName, String password) throws IOException, RemoteException;
}
