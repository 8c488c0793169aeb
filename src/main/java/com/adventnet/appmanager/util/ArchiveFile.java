/*
 * Buffers log lines and writes them to a per-log-type archive file under a hot directory, in a
 * subfolder named from the fourth underscore-separated part of the original file name. Each
 * writeLog call adds to an in-memory Vector and flushes it at once. The flush swaps the Vector
 * under the instance lock, recomputes the target path, reopens the file in append mode and writes
 * the batch. Creating a new date folder also queues a zip job on a shared two-thread pool. The
 * pool runs until shutdownZipExecutor is called.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedWriter;
import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class ArchiveFile {
    private BufferedWriter writer = null;

    private String fileName = null;

    private java.util.Vector logBuffer = new java.util.Vector();

    private long fileLength = 0;

    /**
     * Starts at 1 but is replaced in the static block below by the real platform separator length,
     * for example 2 for "\r\n".
     */
    private static int lineSeparatorLength = 1;

    static {
        lineSeparatorLength = System.getProperty("line.separator").length();
    }

    private String fileId = null;

    private String logType = null;

    private String dnsName = null;

    private String origFileName = null;

    private boolean isEncryptedArchive = false;

    /**
     * Shared by every instance, so at most two zip jobs run at once across all archive files.
     */
    private static final java.util.concurrent.ExecutorService ZIP_EXECUTOR =
            java.util.concurrent.Executors.newFixedThreadPool(2);

    public ArchiveFile(String logType, String origFileName) {
        try {
            if (ApplogConstants.isEncryptionEnabled()) {
                isEncryptedArchive = true;
            }
            // A rejected name throws here, but the outer catch only logs it, so the object is
            // still built, with a null writer and fileName.
            if (origFileName.contains("..") || origFileName.contains("/") || origFileName.contains("\\")) {
                AMLog.logApplogAgent( "ArchiveFile :: ArchiveFile :: the file name contains invalid characters: " + origFileName
                        + "Hence Data recieved skipped form maintaining");
                throw new IllegalArgumentException("ArchiveFile:: Invalid file name: " + origFileName);
            }
            if (this.writer != null) {
                this.writer.flush();
                this.writer.close();
            }
            this.origFileName = origFileName;
            assignArchiveFileName(logType);
            // Archive file is written as UTF-8
            this.writer = new BufferedWriter(new java.io.OutputStreamWriter( new java.io.FileOutputStream(fileName), "UTF-8"));
            AMLog.logApplogAgent( " ArchiveFile:: New Archive File Opened for Writing ==" + fileName);
        } catch (Exception ee) {
            AMLog.logApplogAgentErr(" ArchiveFile:: Exception while creating file for host ==" + logType + ":: on" + fileName, ee);
            ee.printStackTrace();
        }
    }

    public String getFileId() {
        return fileId;
    }

    public void writeLog(String lines) {
        try {
            // Only the add is guarded. flushLogs takes the same lock for the swap and write, so
            // concurrent callers never write the same Vector twice.
            synchronized (this) {
                logBuffer.add(lines);
            }
            // Every call flushes at once, so the buffer rarely holds more than the lines added by
            // concurrent callers.
            flushLogs();
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ArchiveFile:: Exception while flushing logs to file " + fileName, e);
            e.printStackTrace();
        }
        // Counts bytes in the platform default charset, while the file itself is written as UTF-8.
        fileLength = fileLength + lines.getBytes().length + lineSeparatorLength;
    }

    public String getFileName() {
        return fileName;
    }

    public int logBufferSize() {
        return logBuffer.size();
    }

    public void flushLogs() throws Exception {
        // Checked outside the lock as a cheap early exit; the swap below is what decides which
        // lines get written.
        if (logBuffer.size() == 0)
            return;
        Vector tempLogs = null;
        synchronized (this) {
            // Swapping in a new Vector lets writeLog keep adding while this batch is written.
            tempLogs = logBuffer;
            logBuffer = new Vector();
            writeInFile(tempLogs);
        }
    }

    /**
     * The writer is closed and the file opened again in append mode on every call, so each flush
     * adds this batch after the existing file contents.
     */
    public void writeInFile(Vector recordList) throws Exception {
        if (writer != null) {
            writer.flush();
            writer.close();
        }
        try {
             // Recomputes the path on every flush, which may create a missing date folder and
             // queue a zip job before the append.
             assignArchiveFileName(logType);
                if (origFileName.contains("..") || origFileName.contains("/") || origFileName.contains("\\")) {
                throw new Exception("ArchiveFile:: Invalid file name: " + this.fileName);
            }
            // Same UTF-8 encoding as the primary write path above
            this.writer = new BufferedWriter(new java.io.OutputStreamWriter( new java.io.FileOutputStream(fileName, true), "UTF-8"));
            Iterator iter = recordList.iterator();
            if(isEncryptedArchive) {
                // Buffered lines are written as-is
                while (iter.hasNext()) {
                    Object recordObj = iter.next();
                    // Each buffered string is written without an added line separator.
                    writer.write((String) recordObj);
                }
            } else {
                while (iter.hasNext()) {
                    Object recordObj = iter.next();
                    writer.write((String) recordObj);
                }
            }
            writer.flush();
            AMLog.logApplogAgent( "ArchiveFile:: writeInFile() - Logs flushed to file: " + fileName);
        } catch (ConcurrentModificationException exp) {
            // Rethrown so that close() logs it separately; every other failure is logged and the
            // batch is dropped.
            throw exp;
        } catch (Exception eee) {
            AMLog.logApplogAgentErr( "ArchiveFile::  Exeption while writing file " + fileName, eee);
            eee.printStackTrace();
        }
    }


    private void assignArchiveFileName(String logType) {
        String dateString = null;
        String newFileName = null;
        try {
            // The instance keeps the caller's type even when the single-index setting below
            // redirects the directory to "default".
            this.logType = logType;
            Properties appLogProperties = AMLuceneIndexUtil.getApplogConfig();
            if (appLogProperties.getProperty("singleIndex") != null && appLogProperties.getProperty("singleIndex").equalsIgnoreCase("true")){
                logType = "default";
            }
            File directory = new File(DataArchiver.base_ARCHIVE_DIRECTORY + File.separator + logType);
            File hotDir = new File(directory.getAbsolutePath() + File.separator + DataArchiver.hot_DIRECTORY_NAME);
            if (!directory.exists()) {
                directory.mkdirs();
            }
           if (!hotDir.exists()) {
                hotDir.mkdirs();
                // The cold directory is only created alongside a freshly created hot directory.
                new File(directory.getAbsolutePath() + File.separator + DataArchiver.cold_DIRECTORY_NAME).mkdir();
            }
            dateString = getLogDate(this.origFileName);
            File todayDir = new File(hotDir.getAbsolutePath() + File.separator + dateString);
            if (!todayDir.exists()) {
                todayDir.mkdirs();
                if(!todayDir.exists())
                    AMLog.logApplogAgentInfo("Failed to create today directory: " + todayDir.getAbsolutePath());
                // Async: don't block the log-write thread waiting for zip.
                createZipFileAsync(directory.getAbsolutePath(), logType);
            }
            AMLog.logApplogAgent( "ArchiveFile:: assignArchiveFileName() - Today's directory created: " + todayDir.getAbsolutePath());
            String fileExtension = "";
            if (isEncryptedArchive) {
                fileExtension = ".enc";
            }
            // On an exception before this point, fileName keeps its previous value.
            this.fileName = todayDir.getAbsolutePath() + File.separator + this.origFileName + fileExtension;
            AMLog.logApplogAgent( "ArchiveFile:: assignArchiveFileName() - Archive file name assigned: " + this.fileName);
            fileLength = 0;
        } catch (Exception ee) {
            AMLog.logApplogAgentErr("ArchiveFile::  Exeption while writing file " + newFileName, ee);
            ee.printStackTrace();
        }
    }

    private String getLogDate(String fileName) {
        String[] category = fileName.split("_");
        // For "a_b_c_d_e" this returns "d"; a name with fewer than four parts throws
        // ArrayIndexOutOfBoundsException, which assignArchiveFileName catches and logs.
        return category[3];
    }

    public void reopen(String logType) {
        assignArchiveFileName(logType);
        try {
            // Opens without append, so reopening truncates any existing file at the recomputed
            // path.
            this.writer = new BufferedWriter(new java.io.OutputStreamWriter( new java.io.FileOutputStream(this.fileName), "UTF-8"));
        } catch (Exception ee) {
            AMLog.logApplogAgentErr("ArchiveFile:: Exeption while reopening file " + this.fileName, ee);
            ee.printStackTrace();
        }
    }

    /**
     * Async zip creation — delegates to a shared thread pool so the log-write
     * thread does not block waiting for the zip to complete.
     */
    public void createZipFileAsync(final String directoryName, final String logType) {
        ZIP_EXECUTOR.submit(() -> {
            try {
                String zipName = DataArchiver.getInstance().createZipFile(directoryName, logType);
                if (zipName == null) {
                    AMLog.logApplogAgentInfo("ArchiveFile:: Yesterday Archive file are not zipped :" + zipName);
                } else {
                    AMLog.logApplogAgent( "DataArchiver:: Zip file creation completed for directory: " + directoryName);
                }
            } catch (Exception e) {
                AMLog.logApplogAgentErr("DataArchiver:: Exception in async zip file creation for directory: " + directoryName , e);
            }
        });
    }


    /**
     * Shuts down the zip executor; already submitted zip tasks still run.
     */
    public static void shutdownZipExecutor() {
        ZIP_EXECUTOR.shutdown();
    }

    public void close() {
        try {
            try {
                // Flush errors are logged and then the writer is still flushed and closed; a null
                // writer raises an exception that the outer catch logs.
                flushLogs();
            } catch (Exception e) {
                AMLog.logApplogAgentErr("ArchiveFile:: Concurrent modification Exeption while closing  file " + fileName, e);
            }
            writer.flush();
            writer.close();
        } catch (Exception ee) {
            AMLog.logApplogAgentErr(" ArchiveFile:: Exeption while closing file " + fileName, ee);
            ee.printStackTrace();
        }
    }
}
