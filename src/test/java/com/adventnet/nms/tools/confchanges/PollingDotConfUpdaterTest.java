package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PollingDotConfUpdaterTest
{
    @Test
    void deletingOneProviderEntryKeepsTheOthers(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Files.createDirectories(home.resolve("conf"));
        Files.writeString(home.resolve("conf/Polling.conf"), "<POLLING><PROVIDER name=\"P\">"
                + "<DATA protocol=\"snmp\" oid=\"1.1\"/><DATA protocol=\"snmp\" oid=\"1.2\"/><DATA protocol=\"snmp\" oid=\"1.3\"/>"
                + "</PROVIDER><PROVIDER name=\"Q\"><DATA protocol=\"snmp\" oid=\"1.4\"/></PROVIDER></POLLING>");
        Path changes = home.resolve("changes.xml");
        Files.writeString(changes, "<CONF name=\"Polling.conf\"><PARAMETER_DELETED><PROVIDER>"
                + "<DATA protocol=\"snmp\" oid=\"1.2\"/></PROVIDER></PARAMETER_DELETED></CONF>");

        assertTrue(new PollingDotConfUpdater().updateChanges(new XMLDataReader(changes.toString(), false).getRootNode(), home.toString(), backup.toFile()));

        XMLNode root = new XMLDataReader(home.resolve("conf/Polling.conf").toString(), false).getRootNode();
        assertEquals("[1.1 1.3 ][1.4 ]", oids(root));
    }

    private static String oids(XMLNode root)
    {
        StringBuilder s = new StringBuilder();
        for (Object provider : root.getChildNodes())
        {
            s.append('[');
            for (Object data : ((XMLNode) provider).getChildNodes())
            {
                s.append(((XMLNode) data).getAttribute("oid")).append(' ');
            }
            s.append(']');
        }
        return s.toString();
    }
}
