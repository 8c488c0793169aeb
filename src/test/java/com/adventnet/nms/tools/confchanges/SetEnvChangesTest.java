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

class SetEnvChangesTest
{
    @Test
    void prependsToAnIndentedVariableLine(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Files.createDirectories(home.resolve("bin"));
        Files.write(home.resolve("bin/setEnv.sh"), Arrays.asList("if [ -d lib ]; then", "    CLASSPATH=$NMS_HOME/classes", "fi"));
        String change = "<CONF-FILE name=\"setEnv\" path=\"bin\"><update_node name=\"cp\"><property_set name=\"prepend\"><property_set name=\"entry\">"
            + "<property name=\"CLASSPATH=\" value=\"$NMS_HOME/lib/a.jar:\"/></property_set></property_set></update_node></CONF-FILE>";
        ConfNode node = new ConfNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(change.getBytes())).getDocumentElement());

        assertTrue(new SetEnvChanges().updateChanges(node, home.toFile(), home.toFile(), backup.toFile()));
        assertEquals(Arrays.asList("if [ -d lib ]; then", "    CLASSPATH=$NMS_HOME/lib/a.jar:$NMS_HOME/classes", "fi"), Files.readAllLines(home.resolve("bin/setEnv.sh")));
    }
}
