package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.XMLNode;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NmsInterfacesChangesTest
{
    @Test
    void revertRestoresTheFileThatUpdateBackedUp(@TempDir Path home, @TempDir Path history) throws Exception
    {
        Files.createDirectories(home.resolve("conf"));
        String original = "<ROOT><INTERFACES A=\"1\"/></ROOT>";
        Files.write(home.resolve("conf/NmsInterfaces.xml"), original.getBytes());
        XMLNode changes = new XMLNode();
        changes.setNodeName("CONF-FILE");
        changes.setAttribute("name", "NmsInterfaces.xml");
        XMLNode param = new XMLNode();
        param.setNodeName("PARAMETER_ADDED");
        param.setNodeType(XMLNode.ELEMENT);
        param.setAttribute("KEY", "B");
        param.setAttribute("VALUE", "2");
        changes.addChildNode(param);
        NmsInterfacesChanges handler = new NmsInterfacesChanges();

        assertTrue(handler.updateChanges(changes, home.toString(), history.toFile()));
        assertTrue(new String(Files.readAllBytes(home.resolve("conf/NmsInterfaces.xml"))).contains("B=\"2\""));
        assertTrue(handler.revertChanges(changes, home.toString()));

        assertEquals(original, new String(Files.readAllBytes(home.resolve("conf/NmsInterfaces.xml"))));
    }
}
