package com.adventnet.nms.tl1.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TL1ConfigAPIImplTest
{
    @Test
    void syncSendClosesTheSessionItOpened() throws Exception
    {
        try (ServerSocket ne = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            CountDownLatch closed = new CountDownLatch(1);
            Thread device = new Thread(() -> {
                try (Socket s = ne.accept())
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    String ctag = in.readLine().split(":")[3].replace(";", "");
                    OutputStream out = s.getOutputStream();
                    out.write(("\r\n\n   NE1 2024-01-02 10:00:00\r\nM  " + ctag + " COMPLD\r\n   \"SHELF-1:EQPT\"\r\n;").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    while (in.readLine() != null)
                    {
                    }
                    closed.countDown();
                }
                catch (Exception ignore)
                {
                }
            });
            device.setDaemon(true);
            device.start();
            NmsUtil.setAPI("TopoAPI", (TopoAPI) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { TopoAPI.class }, (p, m, a) -> null));
            TL1ConfigAPIImpl api = new TL1ConfigAPIImpl();
            Properties props = new Properties();
            props.setProperty("targetHost", InetAddress.getLoopbackAddress().getHostAddress());
            props.setProperty("targetPort", String.valueOf(ne.getLocalPort()));
            props.setProperty("commandCode", "RTRV-EQPT");
            props.setProperty("targetId", "NE1");
            props.setProperty("accessId", "ALL");

            assertTrue(api.syncSend(props).contains("COMPLD"));
            assertTrue(closed.await(5, TimeUnit.SECONDS));
            UnicastRemoteObject.unexportObject(api, true);
        }
    }
}
