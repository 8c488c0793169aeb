package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.XMLNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseAliasesChangesTest
{
    @Test
    void revertGivesBackTheFileThatUpdateChanged(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Files.createDirectories(home.resolve("conf"));
        Files.write(home.resolve("conf/DatabaseAliases.conf"), Arrays.asList("Alerts Alert"));
        XMLNode changes = new XMLNode();
        changes.setNodeName("CONF-FILE");
        changes.setAttribute("name", "DatabaseAliases.conf");
        XMLNode added = new XMLNode();
        added.setNodeName("PARAMETER_ADDED");
        added.setNodeType(XMLNode.ELEMENT);
        added.setAttribute("KEY", "Events");
        added.setAttribute("VALUE", "Event");
        changes.addChildNode(added);
        DatabaseAliasesChanges handler = new DatabaseAliasesChanges();

        assertTrue(handler.updateChanges(changes, home.toString(), backup.toFile()));
        assertEquals(Arrays.asList("Alerts Alert", "Events Event"), Files.readAllLines(home.resolve("conf/DatabaseAliases.conf")));
        assertTrue(handler.revertChanges(changes, home.toString()));

        assertEquals(Arrays.asList("Alerts Alert"), Files.readAllLines(home.resolve("conf/DatabaseAliases.conf")));
    }
}
