package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityDBChangesTest
{
    private static final String FILE = "<SECURITY><USER-PASSWD><DATA username=\"root\"/></USER-PASSWD>"
        + "<NAMED-AUTH><DATA namedview=\"Events\" authorizedview=\"NULL\"/><DATA namedview=\"Alerts\" authorizedview=\"NULL\"/></NAMED-AUTH>"
        + "<OPERATION-TREE><DATA name=\"Events\" parent=\"Fault\"/></OPERATION-TREE></SECURITY>";

    @Test
    void updateGivesEveryViewAndOperationOfTheChanges(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Files.createDirectories(home.resolve("conf"));
        Files.write(home.resolve("conf/securitydbData.xml"), FILE.getBytes());
        SecurityDBChanges handler = new SecurityDBChanges();
        XMLNode changes = handler.getNode();
        XMLNode operations = new XMLNode();
        operations.setNodeName("ADD-OPERATION");
        operations.addChildNode(data("name", "Provisioning", "parent", "Provisioning"));
        operations.addChildNode(data("name", "Templates", "parent", "Provisioning"));
        changes.addChildNode(operations);

        assertTrue(handler.updateChanges(changes, home.toString(), backup.toFile()));

        XMLNode root = new XMLDataReader(home.resolve("conf/securitydbData.xml").toString(), false).getRootNode();
        assertEquals(List.of("Events", "Alerts", "Maps", "Stats Admin", "Network Database"), values(root, "NAMED-AUTH", "namedview"));
        assertEquals(List.of("Events", "Provisioning", "Templates"), values(root, "OPERATION-TREE", "name"));
    }

    @Test
    void revertRestoresTheFileThatUpdateBackedUp(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Files.createDirectories(home.resolve("conf"));
        Files.write(home.resolve("conf/securitydbData.xml"), FILE.getBytes());
        SecurityDBChanges handler = new SecurityDBChanges();
        XMLNode changes = handler.getNode();

        assertTrue(handler.updateChanges(changes, home.toString(), backup.toFile()));
        assertTrue(handler.revertChanges(changes, home.toString()));

        assertEquals(FILE, new String(Files.readAllBytes(home.resolve("conf/securitydbData.xml"))));
    }

    private static XMLNode data(String k1, String v1, String k2, String v2)
    {
        XMLNode node = new XMLNode();
        node.setNodeName("DATA");
        node.setNodeType(XMLNode.ELEMENT);
        node.setAttribute(k1, v1);
        node.setAttribute(k2, v2);
        return node;
    }

    private static List<String> values(XMLNode root, String parent, String attribute)
    {
        List<String> values = new ArrayList<>();
        for (Object child : (Vector)root.getChildNodes())
        {
            if (parent.equals(((XMLNode)child).getNodeName()))
            {
                for (Object data : (Vector)((XMLNode)child).getChildNodes())
                {
                    values.add((String)((XMLNode)data).getAttribute(attribute));
                }
            }
        }
        return values;
    }
}
