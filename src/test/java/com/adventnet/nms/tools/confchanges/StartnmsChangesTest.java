package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartnmsChangesTest
{
    @Test
    void addsALineThatStartsWithItsOwnPrefixOnce(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Files.createDirectories(home.resolve("bin"));
        Files.write(home.resolve("bin/startnms.sh"), Arrays.asList("JAVA_OPTS=-Xmx512m", "java $JAVA_OPTS Main"));
        String change = "<CONF-FILE name=\"startnms\" path=\"bin\"><update_node name=\"opts\"><property_set name=\"Add_line\">"
            + "<property name=\"JAVA_OPTS=&quot;$JAVA_OPTS -Dx=1&quot;\" after=\"JAVA_OPTS\"/></property_set></update_node></CONF-FILE>";
        ConfNode node = new ConfNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(change.getBytes())).getDocumentElement());

        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertTrue(new StartnmsChanges().updateChanges(node, home.toFile(), home.toFile(), backup.toFile())));
        assertEquals(Arrays.asList("JAVA_OPTS=-Xmx512m", "JAVA_OPTS=\"$JAVA_OPTS -Dx=1\"", "java $JAVA_OPTS Main"), Files.readAllLines(home.resolve("bin/startnms.sh")));
    }
}
