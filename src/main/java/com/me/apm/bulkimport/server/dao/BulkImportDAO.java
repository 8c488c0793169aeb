package com.me.apm.bulkimport.server.dao;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.bulkimport.server.error.BulkImportErrorCode;
import com.me.apm.bulkimport.server.exception.APMBulkImportException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

/**
 * BulkImportDAO - Handles file storage operations for bulk import.
 *
 * Stores uploaded CSV files with a UUID-based fileId.
 *
 */
public class BulkImportDAO {

    /**
     * Read once at class load; if webnms.rootdir is unset, the path starts with the literal
     * "null".
     */
    private static final String BULK_UPLOAD_DIR = System.getProperty("webnms.rootdir")
            + File.separator + "bulkadd" + File.separator + "data";

    /**
     * Store uploaded CSV file to the bulk upload directory.
     * 
     * @param uploadedFile - The uploaded File object
     * @param originalFileName - Original filename from the upload form
     * @return fileId (UUID) identifying the stored file
     * @throws APMBulkImportException if file storage fails
     */
    public static String storeUploadedFile(File uploadedFile, String originalFileName) throws APMBulkImportException {
        // The UUID prefix keeps two uploads with the same original name from overwriting each
        // other.
        String fileId = UUID.randomUUID().toString();

        // Ensure directory exists
        File bulkDir = new File(BULK_UPLOAD_DIR);
        if (!bulkDir.exists()) {
            bulkDir.mkdirs();
        }

        String sanitizedName = sanitizeFileName(originalFileName);
        String filePath;
        InputStream in = null;
        OutputStream out = null;
        try {
            // The target is resolved through AMSecurityUtil under BULK_DISCOVERY_DATA; any
            // exception from it aborts the upload before any bytes are written.
            filePath = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.BULK_DISCOVERY_DATA,
                    fileId + "_" + sanitizedName).getCanonicalPath();
        } catch (Exception pathE) {
            AMLog.debug("BulkImportDAO: Rejected unsafe upload path for '" + originalFileName
                    + "' :: " + pathE.getMessage());
            throw new APMBulkImportException(BulkImportErrorCode.FILE_UPLOAD_FAILED, pathE);
        }

        try {
            in = new FileInputStream(uploadedFile);
            out = new FileOutputStream(filePath);
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            // Flushed before the finally block closes the stream; close exceptions are ignored, so
            // only failures during copying surface as FILE_UPLOAD_FAILED.
            out.flush();
        } catch (IOException e) {
            AMLog.debug("BulkImportDAO: Failed to store uploaded file '" + originalFileName + "' :: " + e.getMessage());
            throw new APMBulkImportException(BulkImportErrorCode.FILE_UPLOAD_FAILED, e);
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException ignored) {}
            }
            if (out != null) {
                try { out.close(); } catch (IOException ignored) {}
            }
        }

        AMLog.debug("BulkImportDAO: File stored successfully. fileId=" + fileId + ", path=" + filePath);
        return fileId;
    }

    /**
     * Retrieve the stored file by fileId.
     * 
     * @param fileId The UUID assigned during upload
     * @return File object if found, null otherwise
     */
    public static File getStoredFile(String fileId) {
        if (fileId == null || fileId.isEmpty()) {
            return null;
        }

        File bulkDir = new File(BULK_UPLOAD_DIR);
        if (!bulkDir.exists() || !bulkDir.isDirectory()) {
            return null;
        }

        // Find file matching the fileId prefix
        File[] files = bulkDir.listFiles((dir, name) -> name.startsWith(fileId + "_"));
        if (files != null && files.length > 0) {
            return files[0];
        }
        return null;
    }

    /**
     * Delete the stored file by fileId.
     * 
     * @param fileId The UUID identifying the file to delete
     * @return true if deleted, false if not found or deletion failed
     */
    public static boolean deleteStoredFile(String fileId) {
        // Returns false both when no file matches and when delete fails, so the two cases cannot
        // be told apart.
        File file = getStoredFile(fileId);
        if (file != null && file.exists()) {
            try {
                return file.delete();
            } catch (Exception e) {
                AMLog.debug("BulkImportDAO: Failed to delete stored file for fileId=" + fileId + " :: " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Check if the bulk add scheduler is busy (fewer than 3 idle threads).
     * 
     * @return true if scheduler is busy and cannot accept new tasks
     */
    public static boolean isSchedulerBusy() {
        Vector<String> allSchedulers = Scheduler.getAllSchedulerNames();
        // An unregistered BulkAddMonitors scheduler counts as not busy.
        if (!allSchedulers.contains("BulkAddMonitors")) {
            return false;
        }
        Scheduler bulkAddScheduler = Scheduler.getScheduler("BulkAddMonitors");
        // Busy means fewer than 3 idle threads; for example, 2 idle threads reports busy and 3
        // does not.
        return bulkAddScheduler != null && bulkAddScheduler.getIdleThreads() < 3;
    }

    /**
     * Sanitize the original file name to prevent path traversal.
     * 
     * @param fileName Original file name
     * @return Sanitized file name safe for filesystem use
     */
    private static String sanitizeFileName(String fileName) {
        // A null or empty name becomes "upload.csv", so the stored file is named
        // "<uuid>_upload.csv".
        if (fileName == null || fileName.isEmpty()) {
            return "upload.csv";
        }
        // Remove path separators and dangerous characters
        String sanitized = fileName.replaceAll("[/\\\\:*?\"<>|]", "_");
        // Limit length
        if (sanitized.length() > 255) {
            sanitized = sanitized.substring(0, 255);
        }
        return sanitized;
    }
}
