/*
 * Drains an input stream line by line on its own thread, writing each line to the upgrade debug
 * log until end of stream, then closes the reader; a read error prints a stack trace and ends the
 * loop.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ReaderThread extends Thread {
    BufferedReader processReader;
    /**
     * Last line read; null once the stream ends.
     */
    String sout;

    ReaderThread(InputStream processStream) {
        this.processReader = new BufferedReader(new InputStreamReader(processStream));
    }

    @Override
    public void run() {
        try {
            while((this.sout = this.processReader.readLine()) != null) {
                AMLog.logUpgradeDebug(this.sout);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                this.processReader.close();
            } catch (Exception exc) {
                AMLog.logSyncErr("Process reader close exception", exc);
            }

        }

    }
}
