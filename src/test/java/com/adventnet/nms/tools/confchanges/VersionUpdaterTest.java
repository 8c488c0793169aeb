package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.nms.util.XMLNode;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionUpdaterTest
{
    @Test
    void aMainFileAlreadyAtTheNewVersionIsLeftAlone(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("EnglishToNative.properties");
        Properties messages = new Properties();
        messages.setProperty("<PROMINENT_KEY>WebNMS Version x.x", "Web NMS 4");
        messages.setProperty("<PROMINENT_KEY>Version x.x", "Release 4");
        messages.setProperty("<PROMINENT_KEY>Title", "Web NMS Release 2.3");
        try (OutputStream out = Files.newOutputStream(file))
        {
            messages.store(out, null);
        }
        XMLNode changes = new XMLNode();
        changes.setNodeName("CONF-FILE");
        XMLNode added = new XMLNode();
        added.setNodeName("PARAMETER_ADDED");
        changes.addChildNode(added);
        XMLNode param = new XMLNode();
        param.setNodeName("param");
        param.setAttribute("name", "Title");
        param.setAttribute("value", "Web NMS 4");
        added.addChildNode(param);

        assertFalse(new VersionUpdater().updateEnglishToNativeFile(changes, dir.resolve("backup.properties").toFile(), file.toFile()));

        Properties after = new Properties();
        try (InputStream in = Files.newInputStream(file))
        {
            after.load(in);
        }
        assertEquals("Web NMS Release 2.3", after.getProperty("<PROMINENT_KEY>Title"));
        assertFalse(Files.exists(dir.resolve("backup.properties")));
    }
}
