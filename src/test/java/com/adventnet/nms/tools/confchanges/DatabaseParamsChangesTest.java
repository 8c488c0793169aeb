package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.XMLNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseParamsChangesTest
{
    @Test
    void revertGivesBackTheDatabaseFileThatUpdateChanged(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Files.createDirectories(home.resolve("conf/MySQL"));
        Files.write(home.resolve("conf/DatabaseSchema.conf"), Arrays.asList("#Schema for pgsql"));
        Files.write(home.resolve("conf/MySQL/database_params.conf"), Arrays.asList("drivername org.gjt.mm.mysql.Driver"));
        XMLNode changes = new XMLNode();
        changes.setNodeName("CONF-FILE");
        changes.setAttribute("name", "database_params.conf");
        XMLNode added = new XMLNode();
        added.setNodeName("PARAMETER_ADDED");
        added.setNodeType(XMLNode.ELEMENT);
        added.setAttribute("DATABASENAME", "MYSQL");
        added.setAttribute("KEY", "minsize");
        added.setAttribute("VALUE", "1");
        changes.addChildNode(added);
        DatabaseParamsChanges handler = new DatabaseParamsChanges();

        assertTrue(handler.updateChanges(changes, home.toString(), backup.toFile()));
        assertEquals(Arrays.asList("drivername org.gjt.mm.mysql.Driver", "minsize 1"), Files.readAllLines(home.resolve("conf/MySQL/database_params.conf")));
        handler.revertChanges(changes, home.toString());

        assertEquals(Arrays.asList("drivername org.gjt.mm.mysql.Driver"), Files.readAllLines(home.resolve("conf/MySQL/database_params.conf")));
    }
}
