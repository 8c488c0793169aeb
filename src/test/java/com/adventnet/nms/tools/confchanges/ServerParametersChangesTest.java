package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerParametersChangesTest
{
    @Test
    void insertLineWhosePreviousIsTheLastLineStillAppliesTheOtherChanges(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Files.createDirectories(home.resolve("conf"));
        Files.write(home.resolve("conf/params.conf"), Arrays.asList("PORT 2000", "HOST local"));
        String change = "<CONF-FILE name=\"params.conf\" path=\"conf\"><update_node name=\"p\">"
            + "<property_set name=\"Add_line\"><property name=\"RMI 1099\"/></property_set>"
            + "<property_set name=\"Insert_line\"><property name=\"previous\" value=\"RMI\"/><property name=\"current\" value=\"WEB 9090\"/>"
            + "<property name=\"next\" value=\"SSL\"/></property_set></update_node></CONF-FILE>";
        ConfNode node = new ConfNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(change.getBytes())).getDocumentElement());

        assertTrue(new ServerParametersChanges().updateChanges(node, home.toFile(), home.toFile(), backup.toFile()));
        assertEquals(Arrays.asList("PORT 2000", "HOST local", "RMI 1099"), Files.readAllLines(home.resolve("conf/params.conf")));
    }
}
