package com.adventnet.nms.tools.confchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.util.XMLNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SetEnvUpdaterTest
{
    @Test
    void addsJtaJarToTheSetEnvScriptOfTheGivenFolder(@TempDir Path bin, @TempDir Path backup) throws Exception
    {
        Files.write(bin.resolve("setEnv.sh"), Arrays.asList("MYSQL_HOME=$NMS_HOME/mysql", "CODEBASE_LIST=\"file:///$NMS_HOME/classes/a.jar\""));

        new SetEnvUpdater().updateChanges(new XMLNode(), bin.toString(), backup.toFile());

        assertEquals(Arrays.asList("MYSQL_HOME=$NMS_HOME/mysql", "CODEBASE_LIST=\"file:///$NMS_HOME/classes/a.jar file:///$NMS_HOME/classes/jta.jar\\\""), Files.readAllLines(bin.resolve("setEnv.sh")));
    }
}
