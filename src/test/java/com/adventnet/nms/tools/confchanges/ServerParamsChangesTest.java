package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.XMLNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerParamsChangesTest
{
    @Test
    void addsOnlyTheMissingParameterAndKeepsABackup(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Files.createDirectories(home.resolve("conf"));
        Files.write(home.resolve("conf/serverparameters.conf"), Arrays.asList("# server", "NMS_BE_PORT 2000"));
        XMLNode changes = new XMLNode();
        changes.setNodeName("CONF-FILE");
        changes.setAttribute("name", "serverparameters.conf");
        changes.addChildNode(parameter("NMS_BE_PORT", "3000"));
        changes.addChildNode(parameter("RMI_REG_PORT", "1099"));

        assertTrue(new ServerParamsChanges().updateChanges(changes, home.toString(), backup.toFile()));

        List<String> lines = Files.readAllLines(home.resolve("conf/serverparameters.conf"));
        assertEquals(Arrays.asList("# server", "NMS_BE_PORT 2000", "RMI_REG_PORT 1099"), lines);
        assertEquals(Arrays.asList("# server", "NMS_BE_PORT 2000"), Files.readAllLines(backup.resolve("conf/serverparameters.conf")));
    }

    @Test
    void revertGivesBackTheFileThatUpdateChanged(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Files.createDirectories(home.resolve("conf"));
        Files.write(home.resolve("conf/serverparameters.conf"), Arrays.asList("NMS_BE_PORT 2000"));
        XMLNode changes = new XMLNode();
        changes.setNodeName("CONF-FILE");
        changes.setAttribute("name", "serverparameters.conf");
        changes.addChildNode(parameter("RMI_REG_PORT", "1099"));
        ServerParamsChanges handler = new ServerParamsChanges();

        assertTrue(handler.updateChanges(changes, home.toString(), backup.toFile()));
        assertTrue(handler.revertChanges(changes, home.toString()));

        assertEquals(Arrays.asList("NMS_BE_PORT 2000"), Files.readAllLines(home.resolve("conf/serverparameters.conf")));
    }

    private static XMLNode parameter(String key, String value)
    {
        XMLNode node = new XMLNode();
        node.setNodeName("PARAMETER_ADDED");
        node.setNodeType(XMLNode.ELEMENT);
        node.setAttribute("KEY", key);
        node.setAttribute("VALUE", value);
        return node;
    }
}
