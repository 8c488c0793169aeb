package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientConfChangesTest
{
    @Test
    void revertGivesBackTheClientParametersThatUpdateChanged(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Files.createDirectories(home.resolve("conf"));
        Path file = home.resolve("conf/clientparameters.conf");
        Files.write(file, "<CLIENT><PARAMETERS A=\"1\"/></CLIENT>".getBytes());
        XMLNode changes = new XMLNode();
        changes.setNodeName("CONF-FILE");
        changes.setAttribute("name", "clientparameters.conf");
        XMLNode added = new XMLNode();
        added.setNodeName("PARAMETER_ADDED");
        added.setNodeType(XMLNode.ELEMENT);
        added.setAttribute("KEY", "B");
        added.setAttribute("VALUE", "2");
        changes.addChildNode(added);
        ClientConfChanges handler = new ClientConfChanges();

        assertTrue(handler.updateChanges(changes, home.toString(), backup.toFile()));
        assertEquals("[A, B]", parameters(file));
        assertTrue(handler.revertChanges(changes, home.toString()));

        assertEquals("[A]", parameters(file));
    }

    private static String parameters(Path file)
    {
        XMLNode parameters = (XMLNode)new XMLDataReader(file.toString(), false).getRootNode().getChildNodes().elementAt(0);
        return new java.util.TreeSet<Object>(parameters.getAttributeList().keySet()).toString();
    }
}
