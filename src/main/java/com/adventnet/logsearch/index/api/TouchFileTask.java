/*
 * A timer task that, on each run, creates an empty migration.lock file in the given index
 * directory if it is absent, and otherwise sets the file's modification time to the current time.
 */
package com.adventnet.logsearch.index.api;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimerTask;

class TouchFileTask extends TimerTask {

    private File touchFile = null;

    public TouchFileTask(String indexDirectory) {
        touchFile = new File(indexDirectory + File.separator + "migration.lock");
    }

    public void run() {
        FileOutputStream out = null;
        if (!touchFile.exists()) {
            try {
                // Opening the stream creates the empty file; the finally block closes it right
                // away.
                out = new FileOutputStream(touchFile);
            } catch (Exception e) {
                System.out.println("Exception while touchTask");
            } finally {
                try {
                    out.close();
                } catch (Exception ex) {
                    System.out.println("Exception while touchTask");
                }
            }
        } else {
            touchFile.setLastModified(System.currentTimeMillis());
        }

    }
}
