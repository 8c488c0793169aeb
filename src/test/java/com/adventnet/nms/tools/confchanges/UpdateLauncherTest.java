package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateLauncherTest
{
    @Test
    void revertGivesBackTheLauncherFileThatUpdateChanged(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Files.createDirectories(home.resolve("conf"));
        Path file = home.resolve("conf/launcher_conf.xml");
        Files.write(file, "<LAUNCHER><property name=\"ProductTitle\" value=\"AdventNet Web NMS 2.3\"/></LAUNCHER>".getBytes());
        XMLNode changes = new XMLNode();
        changes.setNodeName("CONF-FILE");
        changes.setAttribute("name", "launcher_conf.xml");
        UpdateLauncher handler = new UpdateLauncher();

        assertTrue(handler.updateChanges(changes, home.toString(), backup.toFile()));
        assertEquals("AdventNet Web NMS 4.0.0", title(file));
        assertTrue(handler.revertChanges(changes, home.toString()));

        assertEquals("AdventNet Web NMS 2.3", title(file));
    }

    private static String title(Path file)
    {
        XMLNode property = (XMLNode)new XMLDataReader(file.toString(), false).getRootNode().getChildNodes().elementAt(0);
        return (String)property.getAttribute("value");
    }
}
