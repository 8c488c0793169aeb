/*
 * Listens on a local port and hands each accepted connection to a new ProxySession, which relays
 * it to the backend port. startProxyServer must be called first: it opens the listening socket,
 * writes the real port into a small HTML file, then starts the accept loop on a minimum-priority
 * thread. close clears the alive flag before closing the socket, so the accept failure that
 * follows ends the loop without printing a trace.
 */
package com.adventnet.nms.fe.common;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ProxyServer implements Runnable {
    /**
     * Backend port handed to every ProxySession this server creates.
     */
    int serverPort = -1;
    /**
     * Zero lets the operating system pick a free port; the one-argument constructor leaves it at
     * zero.
     */
    int proxyServerPort = 0;
    String dir= "html";
    String fileName   = "SASPort.html";
    boolean alive = true;

    public ProxyServer(int port) {
        super();
        serverPort = port;
    }
    public ProxyServer(int port, int proxyPort) {
        super();
        serverPort = port;
        proxyServerPort = proxyPort;
    }
    public void setDir(String dir){
        this.dir = dir;
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }


    public void run() {
        try {
            while (true) {
                // Blocks until a client connects, or throws once close shuts the socket.
                Socket incomingClientSock = proxyServer.accept();
                if (!alive) {
                    break;
                }
                new ProxySession(incomingClientSock,serverPort);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            if (alive) {
                e.printStackTrace();
            }
        }
    }

    ServerSocket proxyServer = null;

    public void startProxyServer() {
        try {
            // Allows a backlog of 300 pending connections. With port 0 the real port is only known
            // from getLocalPort on the next line, which is why that value, not proxyServerPort, is
            // written out.
            proxyServer = new ServerSocket(proxyServerPort,300);
            int port = proxyServer.getLocalPort();
            String dir = this.dir;
            String rootDir = PureUtils.rootDir;
            // The port file is written under the directory given to setDir, "html" by default.
            writePortToHtml(port,dir,fileName);
        }catch(Exception e) {
             e.printStackTrace();
        }
        Thread t = new Thread(this);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public void close() {
        alive = false;
        try {
            proxyServer.close();
        } catch (Exception e){

        }
    }

    private void writePortToHtml(int port,String dir,String fileName) throws IOException{
        try {
            File file = new File(PureUtils.rootDir+dir+"/"+fileName);
            if(file.exists() && !file.canWrite())
                throw new IOException(NmsUtil.GetString("Cannot open file for writing: ")+fileName);
            FileOutputStream os = new FileOutputStream(file);
            DataOutputStream dos = new DataOutputStream(os);
            StringBuffer htmlCode = new StringBuffer();
            // Assumes the name ends in a five-character extension. "SASPort.html" with port 8080
            // gives the title "SASPort" and the body "SASPort: 8080". A name shorter than five
            // characters makes substring throw, which comes out as the IOException below.
            String htmlTitle = fileName.substring(0,fileName.length()-5); //remove .html
            htmlCode.append("<HTML><HEAD><TITLE>"+fileName+"</TITLE>\n");
            htmlCode.append("<META HTTP-EQUIV=Pragma CONTENT=no-cache></HEAD>\n");
            htmlCode.append(htmlTitle+": "+port);
            htmlCode.append("</HTML>");
            dos.writeBytes(htmlCode.toString());
            os.close();
        }
        catch(Exception e) {
            // Every failure, including the read-only check above, is rethrown as one IOException
            // that names only the file.
            throw new IOException(NmsUtil.GetString("Cannot write to: ")+fileName);
        }
    } 

}
