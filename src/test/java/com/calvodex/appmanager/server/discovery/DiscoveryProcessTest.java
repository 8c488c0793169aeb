package com.calvodex.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The thread that the CSV file watcher starts, with no audit details set, works its file. */
class DiscoveryProcessTest
{
    @Test
    void aThreadStartedByTheFileWatcherRuns() throws Exception
    {
        Path csv = Files.createTempDirectory("discovery").resolve("Maintenance.csv");
        Files.write(csv, new byte[0]);
        File file = csv.toFile();
        Runnable thread = new DiscoveryProcess().new DiscoveryThread(file, DiscoveryProcess.MANAGE_UNMANAGE_MONITOR);
        assertDoesNotThrow(thread::run);
    }
}
