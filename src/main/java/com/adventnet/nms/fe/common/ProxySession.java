/*
 * Relays bytes both ways between one accepted client socket and a new connection to the backend
 * host on the given port. The constructor opens the backend socket and four buffered streams, then
 * starts two threads that share this object; run picks a direction from the thread's name. Both
 * threads read the same two socket fields. When either side hits end of stream or an I/O error it
 * calls cleanUp, which closes both sockets and nulls the fields, so the other loop stops at its
 * next check or on its own failed read.
 */
package com.adventnet.nms.fe.common;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

public class ProxySession implements Runnable {
    DataInputStream clientInp = null, proxyClientInp = null;
    DataOutputStream clientOut = null, proxyClientOut = null;
    Socket clientSock = null, proxyClientSock;

    public ProxySession(Socket clientSock,int serverPort) {
        this.clientSock = clientSock;
        try {
            // If this connect fails, no threads start and the sockets are closed.
            proxyClientSock = new Socket(PureServerUtilsFE.be_host,serverPort);
            clientInp        = new DataInputStream(new BufferedInputStream(clientSock.getInputStream()));
            clientOut        = new DataOutputStream(new BufferedOutputStream(clientSock.getOutputStream()));
            proxyClientInp   = new DataInputStream(new BufferedInputStream(proxyClientSock.getInputStream()));
            proxyClientOut   = new DataOutputStream(new BufferedOutputStream(proxyClientSock.getOutputStream()));

            //Start listening on this socket
            Thread first = new Thread (this, "client");
            // The client-to-backend thread runs two steps below normal priority; the other thread
            // keeps the priority it inherits.
            first.setPriority(Thread.NORM_PRIORITY -2);
            first.start();
            Thread second = new Thread (this, "server");
            second.start();
        } catch (Exception err) {
            cleanUp();
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while creating proxy Socket")+err, null);
        }
    }

    public void run() {
        // The names set in the constructor decide the direction: "server" copies backend output to
        // the client, and any other name copies client input to the backend.
        if (Thread.currentThread().getName().equals("server")) {
            listenAndForwardToClient();
        } else {
            listenAndForwardToServer();
        }
    }

    /**
     * The finally block nulls both fields even when a close throws, and those null fields are the
     * exit condition of both relay loops.
     */
    private void cleanUp() {
        try {
            if (clientSock != null) {
                clientSock.close();
            }
            if (proxyClientSock != null) {
                proxyClientSock.close();
            }
        } catch (IOException ignored) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while closing proxy Socket")+ignored,null);
        } finally {
            clientSock = null;
            proxyClientSock = null;
        }
    }

    private void listenAndForwardToClient() {
        // Checks clientSock, which the other thread's cleanUp can null, so this loop also ends
        // when the opposite direction fails.
        while (clientSock != null) {
            try {
                int inCount = 0;
                // available() caps the read, so readFully fills the buffer without blocking. When
                // nothing is waiting, the thread blocks on a one-byte read, which also detects end of stream.
                if ((inCount = proxyClientInp.available()) > 0) {
                    byte []inp = new byte[inCount];
                    proxyClientInp.readFully(inp);
                    clientOut.write(inp);
                    clientOut.flush();
                } else {
                    int b = proxyClientInp.read();
                    if (b < 0) {
                        throw new EOFException();
                    }
                    clientOut.write(b);
                    clientOut.flush();
                }
                // Pauses 100 ms between forwards, against 10 ms in the other direction, so bytes
                // waiting from the backend collect into larger chunks.
                Thread.sleep(100);
            } catch (IOException e) {
                cleanUp();
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while receiving from client")+e+" cleaning up",null);
                break;
            } catch (Exception ignored) {}
        }
    }

    private void listenAndForwardToServer() {
        // Stops once either thread's cleanUp has nulled proxyClientSock.
        while (proxyClientSock != null) {
            try {
                int inCount = 0;
                if ((inCount = clientInp.available()) > 0) {
                    byte []inp = new byte[inCount];
                    clientInp.readFully(inp);
                    proxyClientOut.write(inp);
                    proxyClientOut.flush();
                } else {
                    int b = clientInp.read();
                    // A negative read means the client closed its side; throwing EOFException
                    // sends it through the same cleanUp path as an I/O error.
                    if (b < 0) {
                        throw new EOFException();
                    }
                    proxyClientOut.write(b);
                    proxyClientOut.flush();
                }
                Thread.sleep(10);
            } catch (IOException e) {
                cleanUp();
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while receiving from server")+e+" Cleaning up",null);
                break;
            } catch (Exception ignored) {}
        }
    }
}
