package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateNewConfFilesTest
{
    @Test
    void revertDeletesTheNewFilesAndKeepsThoseThatWereThere(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Files.createDirectories(home.resolve("conf"));
        Files.write(home.resolve("conf/user.conf"), "mine".getBytes());
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(home.resolve("conf/ConfChanges.jar").toFile())))
        {
            put(jar, "conf/NewConfigurationFiles.xml", "<FILES><FILE name=\"new.conf\" location=\"conf\"/><FILE name=\"user.conf\" location=\"conf\"/></FILES>");
            put(jar, "conf/new.conf", "new");
            put(jar, "conf/user.conf", "shipped");
        }
        ConfNode node = new ConfNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream("<CONF name=\"new files\"/>".getBytes())).getDocumentElement());

        assertTrue(new UpdateNewConfFiles().updateChanges(node, home.toFile(), home.toFile(), backup.toFile()));
        assertEquals("new", new String(Files.readAllBytes(home.resolve("conf/new.conf"))));
        new UpdateNewConfFiles().revertChanges(node, home.toFile(), home.toFile(), backup.toFile());

        assertFalse(Files.exists(home.resolve("conf/new.conf")));
        assertEquals("mine", new String(Files.readAllBytes(home.resolve("conf/user.conf"))));
    }

    private static void put(JarOutputStream jar, String name, String text) throws Exception
    {
        jar.putNextEntry(new JarEntry(name));
        jar.write(text.getBytes());
        jar.closeEntry();
    }
}
