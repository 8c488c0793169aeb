package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.nms.util.XMLDataReader;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SeedFileConfUpdaterTest
{
    @Test
    void leavesTheFileAloneWhenTheNamedSectionIsMissing(@TempDir Path home, @TempDir Path backup) throws Exception
    {
        Files.createDirectories(home.resolve("conf"));
        String conf = "<SEED>\n<FIRST a=\"1\"/>\n<SECOND b=\"2\"/>\n</SEED>\n";
        Files.writeString(home.resolve("conf/seed.xml"), conf);
        String change = "<CONF-FILE name=\"seed.xml\"><SECTION name=\"THIRD\"><add><key key=\"c\" value=\"3\"/></add></SECTION></CONF-FILE>";

        assertFalse(new SeedFileConfUpdater().updateChanges(new XMLDataReader(new ByteArrayInputStream(change.getBytes())).getRootNode(), home.toString(), backup.toFile()));
        assertEquals(conf, Files.readString(home.resolve("conf/seed.xml")));
    }
}
