package com.adventnet.appmanager.server.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.AMServerStartupFileChecks;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * Start-up steps that read or restore files, each on a folder of its own under the home's working folder:
 * reading the newest PostgreSQL log, restoring a main conf file from its backup, and the data prepopulation's
 * check that PostgreSQL shut down before its data folder is zipped.
 */
class StartupChecksTest
{
    @Test
    void theLogReaderReturnsTheWholeLogEvenWhenItEndsBeforeTheCallerWaits() throws Exception
    {
        Path dir = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "startupchecks");
        try
        {
            Path log = Files.writeString(dir.resolve("postgresql_01.log"), "LOG:  could not bind IPv4 address\n");
            PGSQLStartupHandler handler = new PGSQLStartupHandler();
            Method read = PGSQLStartupHandler.class.getDeclaredMethod("getLatestLogOutput", File.class);
            read.setAccessible(true);
            Field lock = PGSQLStartupHandler.class.getDeclaredField("obj");
            lock.setAccessible(true);
            for (int i = 0; i < 10; i++)
            {
                AtomicReference<Object> out = new AtomicReference<>();
                Thread caller = new Thread(() -> {
                    try
                    {
                        out.set(read.invoke(handler, log.toFile()));
                    }
                    catch (Exception e)
                    {
                        out.set(e);
                    }
                });
                caller.setDaemon(true);
                // while the lock is held here, the reader finishes the short file and queues behind the caller
                synchronized (lock.get(handler))
                {
                    caller.start();
                    Thread.sleep(300);
                }
                caller.join(5000);
                assertFalse(caller.isAlive(), "the caller still waits for a reader that has ended");
                assertEquals("LOG:  could not bind IPv4 address" + System.lineSeparator(), String.valueOf(out.get()));
            }
        }
        finally
        {
            FileUtils.deleteDirectory(dir.toFile());
        }
    }

    @Test
    void aRestoreFromBackupThatFailsOnceIsTriedAgain() throws Exception
    {
        Path dir = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "startupchecks");
        try
        {
            Path main = Files.writeString(dir.resolve("logging_parameters.conf"), "broken");
            Path backup = dir.resolve("backup_logging_parameters.conf");
            // the backup can be read only a moment after the first copy
            Thread late = new Thread(() -> {
                try
                {
                    Thread.sleep(100);
                    Files.writeString(backup, "good");
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            });
            late.start();
            Method restore = AMServerStartupFileChecks.class.getDeclaredMethod("renameAndReplaceFromBackup", File.class, File.class);
            restore.setAccessible(true);
            restore.invoke(null, main.toFile(), backup.toFile());
            late.join();
            assertEquals("good", Files.readString(main));
        }
        finally
        {
            FileUtils.deleteDirectory(dir.toFile());
        }
    }

    @Test
    void aShutdownFollowedByAStartIsNoProperShutdown() throws Exception
    {
        Path dir = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "startupchecks");
        try
        {
            Path logs = Files.createDirectories(dir.resolve("pgsql_log"));
            String start = "[ 2024-05-05 23:58:00.000 UTC ]:LOG:  database system is ready to accept connections\n";
            String stop = "[ 2024-05-05 23:59:00.000 UTC ]:LOG:  shutting down\n"
                    + "[ 2024-05-05 23:59:00.100 UTC ]:LOG:  database system is shut down\n";
            // the initialisation's start and stop end the day's file, the next start goes to the next day's
            Files.writeString(logs.resolve("postgresql_05.log"), start + stop).toFile().setLastModified(System.currentTimeMillis() - 60000);
            // and a start after a stop on one day, with the server still up
            Files.writeString(logs.resolve("postgresql_06.log"), start + stop + start);
            Class<?> util = Class.forName("com.adventnet.appmanager.server.dataprepopulation.DataPrepopulatorUtil");
            Constructor<?> create = util.getDeclaredConstructor(String.class);
            create.setAccessible(true);
            Object prepopulator = create.newInstance(dir.toString());
            Method check = util.getDeclaredMethod("isPgSQLProperlyShutDown", String.class);
            check.setAccessible(true);
            AtomicReference<Object> result = new AtomicReference<>();
            Thread checker = new Thread(() -> {
                try
                {
                    result.set(check.invoke(prepopulator, dir.toString()));
                }
                catch (Exception e)
                {
                    result.set(e);
                }
            });
            checker.start();
            // the check answers after its first 15 s pause when it finds a proper shutdown, else it keeps looking
            checker.join(30000);
            checker.interrupt();
            checker.join();
            assertTrue(Boolean.FALSE.equals(result.get()), "a running server counted as shut down: " + result.get());
        }
        finally
        {
            FileUtils.deleteDirectory(dir.toFile());
        }
    }
}
