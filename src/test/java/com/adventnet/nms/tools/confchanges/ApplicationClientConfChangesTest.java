package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.util.XMLNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationClientConfChangesTest
{
    @Test
    void keepsAnAlreadyEditedJavaLineWhenAnotherIsEdited(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Path script = home.resolve("bin/startApplicationClient.sh");
        Files.createDirectories(script.getParent());
        Files.write(script, Arrays.asList("#!/bin/sh", "r0", "r1", "java A", "r2", "echo", "java B"));
        XMLNode node = new XMLNode();
        node.setNodeName("CONF-FILE");
        node.setAttribute("name", "startApplicationClient");
        XMLNode edit = new XMLNode();
        edit.setNodeName("UPDATE_SHELL_SCRIPT");
        edit.setNodeType(XMLNode.ELEMENT);
        edit.setAttribute("java", "r0,r1,r2,r3,r4,r5,r6,r7,r8,r9,r10");
        node.addChildNode(edit);

        new ApplicationClientConfChanges().updateChanges(node, home.toString(), backup.toFile());

        assertEquals(Arrays.asList("#!/bin/sh", "r0", "r1", "java A", "r2", "echo", "r0", "r1", "java B",
                "r2", "r3", "r4", "r5", "r6", "r7", "r8", "r9", "r10"), Files.readAllLines(script));
    }
}
