/*
 * Counts finished tables in a batch and reprints one console line in place, carriage-return style,
 * with percentage, elapsed time and estimated remaining time. setTotalTables starts a run and its
 * clock but leaves the completed count as it is, so reset must be called before another run.
 */
package com.calvodex.appmanager.migration.dbmigration;

import com.adventnet.appmanager.util.StartUtil;

import java.util.concurrent.atomic.AtomicLong;

public class ProgressMonitor {
    private AtomicLong totalTables = new AtomicLong(0);
    private AtomicLong completedTables = new AtomicLong(0);
    private AtomicLong startTime = new AtomicLong(0);

    public void setTotalTables(long total, String processName) 
    {
        totalTables.set(total);
        startTime.set(System.currentTimeMillis());
        StartUtil.printStr("\nStarting "+ processName + " of " + total + " tables");
    }

    public void incrementCompletedTables() 
    {
        long total = totalTables.get();
        // Before setTotalTables sets a non-zero total, calls do nothing and are not counted.
        if (total == 0) return; 
        long completed = completedTables.incrementAndGet();
        double progress = (double) completed / total * 100;

        long currentTime = System.currentTimeMillis();
        long start = startTime.get();
        if (start == 0) return; 
        long elapsedTime = currentTime - start;
        // Scales elapsed time to 100 percent. For example, 5 of 20 tables after 30000 ms is 25%,
        // giving 120000 ms total and 90000 ms remaining.
        long estimatedTotalTime = progress > 0 ? (long) (elapsedTime / progress * 100) : 0;
        long remainingTime = estimatedTotalTime - elapsedTime;
        String progressStr = String.format(
            "\rMigration Progress: %.2f%% (%d/%d tables) - Elapsed: %s, Remaining: %s",
            progress, completed, total, formatTime(elapsedTime), formatTime(Math.max(remainingTime, 0))
        );
        System.out.print(progressStr);
        System.out.flush();
    }

    /**
     * Formats as minutes:seconds, with minutes not wrapped at an hour; 90000 ms gives 1:30.
     */
    private String formatTime(long milliseconds) {
        long minutes = milliseconds / 60000;
        long seconds = (milliseconds % 60000) / 1000;
        return String.format("%d:%02d", minutes, seconds);
    }

    public void reset() {
        totalTables.set(0);
        completedTables.set(0);
        startTime.set(System.currentTimeMillis());
    }
}
