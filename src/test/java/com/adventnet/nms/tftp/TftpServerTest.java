package com.adventnet.nms.tftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TftpServerTest
{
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
}
