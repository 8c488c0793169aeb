package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SeedParserTest
{
    @Test
    void readsSectionsAndEntriesOfTheSeedFile(@TempDir File dir) throws Exception
    {
        File seed = new File(dir, "seed.file");
        Files.writeString(seed.toPath(), "<?xml version=\"1.0\"?>\n<SEED>\n"
            + " <DISCOVERY DISCOVER=\"true\" DISCOVERY_INTERVAL=\"5\"/>\n"
            + " <TO_DISCOVER>\n  <net NETWORK_ID=\"192.168.1.0\" NETMASK=\"255.255.255.0\"/>\n"
            + "  <net NETWORK_ID=\"10.0.0.0\" NETMASK=\"255.0.0.0\"/>\n </TO_DISCOVER>\n</SEED>\n");
        SeedParser sp = new SeedParser(seed.getPath());

        // Section names come back in document order.
        Vector sections = sp.getChildNodeList("SEED");
        assertEquals("DISCOVERY", sections.elementAt(0));
        assertEquals("TO_DISCOVER", sections.elementAt(1));
        assertEquals("5", sp.getPropertiesOfNode("DISCOVERY").getProperty("DISCOVERY_INTERVAL"));

        // Repeated net elements are gathered under their tag name as a Vector with one Properties
        // per element, in document order; index 1 is the second net.
        Vector nets = (Vector)sp.getPropertiesOfNode("TO_DISCOVER", "net", null).get("net");
        assertEquals(2, nets.size());
        assertEquals("10.0.0.0", ((Properties)nets.elementAt(1)).getProperty("NETWORK_ID"));
    }
}
