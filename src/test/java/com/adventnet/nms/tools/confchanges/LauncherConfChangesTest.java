package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherConfChangesTest
{
    @Test
    void anUpdateNamingAnotherRootLeavesTheFileAsItWas(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Path conf = home.resolve("conf/launcher.xml");
        Files.createDirectories(conf.getParent());
        String text = "<LAUNCHER><app name=\"x\"/></LAUNCHER>";
        Files.writeString(conf, text);
        String changes = "<conf name=\"launcher.xml\" path=\"conf\"><update_node name=\"modify\"><element name=\"launcher\"/></update_node></conf>";
        ConfNode node = new ConfNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(changes.getBytes())).getDocumentElement());

        try
        {
            new LauncherConfChanges().updateChanges(node, home.toFile(), backup.toFile(), backup.toFile());
        }
        catch (ConfUpgradeException refused)
        {
        }

        assertEquals(text, Files.readString(conf));
    }
}
