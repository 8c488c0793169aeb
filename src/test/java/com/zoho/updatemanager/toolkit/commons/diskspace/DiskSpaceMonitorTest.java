package com.zoho.updatemanager.toolkit.commons.diskspace;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.updatemanager.toolkit.commons.byteunits.BinaryByteUnit;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiskSpaceMonitorTest
{
    @Test
    void theScheduleRunsOnAfterAFailedReading(@TempDir Path dir) throws Exception
    {
        Path path = Files.createDirectory(dir.resolve("data"));
        MonitoringOptions options = MonitoringOptions.builder(path)
                .limit(0, 1, BinaryByteUnit.BYTES).period(20, TimeUnit.MILLISECONDS).build();
        Files.delete(path);
        CountDownLatch checked = new CountDownLatch(1);
        DiskSpaceMonitor monitor = DiskSpaceMonitor.newInstance();
        try
        {
            monitor.createDiskSpaceSchedule("data", options, (status, m) -> checked.countDown());
            Thread.sleep(100);
            Files.createDirectory(path);

            assertTrue(checked.await(5, TimeUnit.SECONDS));
        }
        finally
        {
            monitor.destroyMonitor();
        }
    }
}
