package com.adventnet.nms.topodb.tl1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketConnectionBE;
import com.adventnet.nms.tl1.NMSCISessionBE;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.tl1.tools.craftinterface.CraftInterfaceRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TL1SeedReaderTest
{
    private static TL1SeedReader read(File dir, String groupContent) throws Exception
    {
        new File(dir, "conf").mkdirs();
        Files.writeString(new File(dir, "conf/tl1seed.file").toPath(), "<?xml version=\"1.0\"?>\n<TL1SEED>\n"
            + " <TO_DISCOVERIP tl1port=\"3083\">\n  <loginCommand command=\"ACT-USER::admin:1::pw;\"/>\n"
            + "  <GROUP deviceGroupName=\"g1\">\n" + groupContent + "  </GROUP>\n </TO_DISCOVERIP>\n</TL1SEED>\n");
        String rootDir = PureUtils.rootDir;
        PureUtils.rootDir = dir.getPath();
        try
        {
            TL1SeedReader reader = new TL1SeedReader();
            reader.readFile();
            return reader;
        }
        finally
        {
            PureUtils.rootDir = rootDir;
        }
    }

    @Test
    void everyRangeOfACommaSeparatedIpEntryIsManaged(@TempDir File dir) throws Exception
    {
        TL1SeedReader reader = read(dir, "   <IP ipaddress=\"10.0.0.1-10.0.0.2,10.0.1.1-10.0.1.2\"/>\n");

        assertTrue(reader.isTL1nManage("10.0.0.2"));
        assertTrue(reader.isTL1nManage("10.0.1.2"));
    }

    @Test
    void anAddressAddedToTheGroupOfItsRangeStaysManaged(@TempDir File dir) throws Exception
    {
        TL1SeedReader reader = read(dir, "   <IP ipaddress=\"10.0.0.1-10.0.0.2\"/>\n");

        assertTrue(reader.addTL1Node("10.0.0.1", "g1"));
        assertTrue(reader.isTL1nManage("10.0.0.1"));
    }

    @Test
    void theRewrittenFileKeepsTheCommonLoginAndEveryInitCommand(@TempDir File dir) throws Exception
    {
        TL1SeedReader reader = read(dir, "   <initCommand command=\"INIT-A;\"/>\n   <initCommand command=\"INIT-B;\"/>\n");

        reader.addTL1Node("10.0.2.1", "g1");
        reader.updateTL1SeedFile();

        String written = Files.readString(new File(dir, "conf/tl1seed.file").toPath());
        assertTrue(written.contains("10.0.2.1") && written.contains("ACT-USER::admin:1::pw;"), written);
        assertTrue(written.contains("INIT-A;") && written.contains("INIT-B;"), written);
    }

    /** The craft-interface session answers a fill request of a CraftInterfaceRequest and reads no other class. */
    @Test
    void theCraftInterfaceSessionReadsOnlyItsRequests() throws Exception
    {
        int[] replies = { 0 };
        MainSocketSessionBE main = new MainSocketSessionBE((SocketConnectionBE) null) {
            public synchronized boolean send(String id, String uniqueId, byte[] data) { replies[0]++; return true; } };
        NMSCISessionBE session = new NMSCISessionBE(main);
        session.receive("c1", fillRequest(new CraftInterfaceRequest("API_CLOSE")));
        session.receive("c1", fillRequest(new Date()));

        assertEquals(1, replies[0]);
    }

    private static byte[] fillRequest(Object request) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream o = new ObjectOutputStream(out))
        {
            o.writeInt(4);
            o.writeObject(request);
        }
        return out.toByteArray();
    }
}
