package com.adventnet.nms.tftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPWriteRequestPacket;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TftpServerTest
{
    /** The process as NmsProcessesBE.conf starts it, in the home: it serves the shipped folder, and binds no API when its port is taken. */
    @Test
    void theProcessServesTheShippedFolderAndBindsNothingWhenItsPortIsTaken() throws Exception
    {
        int port;
        try (DatagramSocket probe = new DatagramSocket(0))
        {
            port = probe.getLocalPort();
        }
        String[] args = { "TFTP_ROOT_DIRECTORY", "tftpboot", "PORT", String.valueOf(port) };
        NmsTftpServer server = new NmsTftpServer();
        server.callMain(args);
        TFTPClient client = new TFTPClient();
        client.open();
        try
        {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            client.receiveFile("README.txt", TFTP.BINARY_MODE, received, InetAddress.getLoopbackAddress(), port);
            assertArrayEquals(Files.readAllBytes(Paths.get("tftpboot", "README.txt")), received.toByteArray());
            NmsTftpServer.tftpApi = null;
            new NmsTftpServer().callMain(args);
            assertNull(NmsTftpServer.tftpApi);
        }
        finally
        {
            client.close();
            server.shutDown();
        }
    }

    @Test
    void servesAFileOfSeveralBlocksFromItsRoot(@TempDir Path root) throws Exception
    {
        byte[] content = new byte[1300];
        for (int i = 0; i < content.length; i++)
        {
            content[i] = (byte) i;
        }
        Files.write(root.resolve("router.cfg"), content);
        int port;
        try (DatagramSocket probe = new DatagramSocket(0))
        {
            port = probe.getLocalPort();
        }
        TftpServer server = new TftpServer(root.toString(), port);
        server.call(new String[0]);
        TFTPClient client = new TFTPClient();
        client.open();
        try
        {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            client.receiveFile("router.cfg", TFTP.BINARY_MODE, received, InetAddress.getLoopbackAddress(), port);
            assertArrayEquals(content, received.toByteArray());
        }
        finally
        {
            client.close();
            server.stop();
        }
    }

    @Test
    void anUploadCancelledPartwayKeepsTheFileItWouldReplace(@TempDir Path root) throws Exception
    {
        byte[] old = "hostname router1\n".getBytes();
        Files.write(root.resolve("router.cfg"), old);
        int port;
        try (DatagramSocket probe = new DatagramSocket(0))
        {
            port = probe.getLocalPort();
        }
        TftpServer server = new TftpServer(root.toString(), port);
        server.call(new String[0]);
        TFTP client = new TFTP();
        client.open();
        client.setSoTimeout(java.time.Duration.ofSeconds(5));
        try
        {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            client.send(new TFTPWriteRequestPacket(loopback, port, "router.cfg", TFTP.BINARY_MODE));
            TFTPPacket ack = client.receive();
            client.send(new TFTPDataPacket(loopback, ack.getPort(), 1, new byte[512], 0, 512));
            assertEquals(TFTPPacket.ACKNOWLEDGEMENT, client.receive().getType());
            client.send(new TFTPErrorPacket(loopback, ack.getPort(), TFTPErrorPacket.UNDEFINED, "cancelled"));
            assertArrayEquals(old, Files.readAllBytes(root.resolve("router.cfg")));
            for (int i = 0; i < 50 && root.toFile().list().length > 1; i++)
            {
                Thread.sleep(100);
            }
        }
        finally
        {
            client.close();
            server.stop();
        }
    }
}
