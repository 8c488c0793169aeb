package com.adventnet.appmanager.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.junit.jupiter.api.Test;

class AMLogTest
{
    @Test
    void writesLinesUpToTheLevelAMLogControllerSets() throws Exception
    {
        AMLogController.updateLogSetting(4);
        // The nanoTime suffix makes each message unique, so lines left in the file by earlier runs
        // cannot satisfy these checks.
        String debugAtFour = "debug at level 4 " + System.nanoTime();
        AMLog.logUpgradeDebug(debugAtFour);

        AMLogController.updateLogSetting(3);
        String debugAtThree = "debug at level 3 " + System.nanoTime();
        String infoAtThree = "info at level 3 " + System.nanoTime();
        AMLog.logUpgradeDebug(debugAtThree);
        AMLog.logUpgradeInfo(infoAtThree);

        // The core Logger cast exposes the "upgrade" appender, whose file is read back.
        RollingFileAppender appender = (RollingFileAppender) ((Logger) LogManager.getLogger("upgrade")).getAppenders().get("upgrade");
        String text = new String(Files.readAllBytes(Paths.get(appender.getFileName())), "UTF-8");
        assertTrue(text.contains("[DEBUG] " + debugAtFour));
        // No level prefix here, so any copy of this line fails.
        assertFalse(text.contains(debugAtThree));
        assertTrue(text.contains("[INFO] " + infoAtThree));
    }
}
