/*
 * Buffers application-log records per log type in ArchiveFile objects and flushes them on a
 * background thread. For each log type it then turns each dated entry under the hot directory into
 * a zip in the cold directory and prunes old zips. archiveRecord keeps one ArchiveFile per log
 * type in archiveFileMap and wakes the thread once the buffer reaches the configured record count;
 * otherwise the thread wakes after the configured logging interval. checkForZipFileCreation closes
 * every open ArchiveFile first, then zips, clears the warm directory and applies retention for
 * each log type. The singleton from getInstance starts its thread as soon as it is built, and all
 * waits and wake-ups go through the waitObject monitor.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class is responsible for zipping the data within
 * the directory structure.

 */
public class DataArchiver extends Thread {

   private static final Logger LOGGER = Logger.getLogger(DataArchiver.class.getName());

   /**
    * Created lazily by getInstance; constructing it also starts the archiving thread.
    */
   private static DataArchiver instance = null;

   /**
    * The run loop keeps cycling until this becomes true; it is checked once per cycle, after the
    * current wait ends.
    */
   private boolean shutdown = false;

   /**
    * Set through createInstantZipFile(int) and reset to 0 after every flush cycle of the run loop.
    */
   private int lazyIndexall = 0;
   //Synchronization object of the archiving thread.
   private Integer waitObject = new Integer(0);

   /**
    * Epoch millisecond times of the last archive-file rollover and the last zip run;
    * createInstantZipFile sets both to 0, so every elapsed-time check against them sees a very
    * large gap.
    */
   private long lastFileCreatedTime = 0;
   private long lastZipFileCreatedTime = 0;



   //Holds the open archive files per log type.
   private Hashtable archiveFileMap = new Hashtable();

   /**
    * This directory stores the Archived Records.
    */
   public static String base_ARCHIVE_DIRECTORY = null;

   public static String hot_DIRECTORY_NAME = "hot";
   public static String cold_DIRECTORY_NAME = "cold";
   public static String warm_DIRECTORY_NAME = "warm";

   public static long startTime = System.currentTimeMillis();
   /**
    * Counts the archiveRecord calls that passed the needToArchive check, starting from 1.
    */
   public static long archiveCount = 1;
	/**
	 * Read once at class load; a non-numeric system property makes class initialisation fail with
	 * a NumberFormatException.
	 */
	private static final int DEFAULT_RETENTION_DAYS = Integer.parseInt(System.getProperty("defaultRetentionDays", "90"));

   static {

       if (base_ARCHIVE_DIRECTORY == null) {
               base_ARCHIVE_DIRECTORY = System.getProperty("user.dir") + File.separator + "server" +
                       File.separator + "archive";
           }
   }
    /**
       * To set the archive directory path.
       *
       * @param newDirectory -- The Directory Name.
       */
      public static void setBaseArchiveDirectory(String newDirectory) {
          // Only the directory strings built in checkForZipFileCreation use this value; the hot,
          // warm and cold directories themselves are resolved through AMSecurityUtil.
          base_ARCHIVE_DIRECTORY = newDirectory + File.separator;
      }

   /**
    * Both timestamps start at construction, so the first size- and time-based rollover is measured
    * from when the archiver was created; start() runs last so the thread sees them already set.
    */
   public DataArchiver() {

           lastFileCreatedTime = System.currentTimeMillis();
           lastZipFileCreatedTime = System.currentTimeMillis();
           start();
       }

   /**
    * To create only a single instance of  DataArchiver.
    */

   public static DataArchiver getInstance() {

           if (instance == null) {
               instance = new DataArchiver();
           }
           return instance;
       }

   /**
    * To Create seperate Thread for Archiving the logs.
    */

   @Override
   public void run() {

      // Each cycle flushes buffered records and then blocks on waitObject until archiveRecord or
      // createInstantZipFile notifies it or the configured archive logging time elapses; any
      // exception is printed and the loop continues.
      while (!shutdown) {
         try {
            storeRecord();
            lazyIndexall = 0;
            synchronized (waitObject) {
               try {
                  // Interrupts and other wait failures are swallowed here, so the loop simply
                  // starts its next cycle.
                  waitObject.wait(ApplogConstants.getArchiveLoggingTime());
               }
               catch (Exception waitExc) {
               }
            }
         } //No need to stop the execution of this thread.
         catch (Exception eee) {
            eee.printStackTrace();
         }
      }

   }

   /**
    * To get ArchivedData and store into files.
    */
   private void storeRecord() {
      // When archiving is turned off, buffered records stay in their ArchiveFile objects until a
      // later cycle finds it on again.
      if (!ApplogConstants.needToArchive()) {
         return;
      }

      flushAllArchivedRecords();

   }

   public ArchiveFile flushAllArchivedRecords() {

      // Returns the last ArchiveFile visited, or null when no log type has an open file.
      Iterator iter = archiveFileMap.entrySet().iterator();
      ArchiveFile file = null;
      while (iter.hasNext()) {
         Map.Entry entry = (Map.Entry) iter
                           .next();
         file = (ArchiveFile) entry.getValue();
         try {
            file.flushLogs();
         }
         catch (Exception e) {
            //Concurrent Modification Exception
            AMLog.logApplogAgentErr(" DataArchiver:: Got Concurrent Modification Exception during flushLogs. Going to close this Archive File " + file.getFileName(), e);
            // Removing through the iterator is the only way to drop an entry mid-loop without this
            // loop failing on the Hashtable's fail-fast check; the file is then closed so it keeps
            // no open handles.
            iter.remove();
            file.close();
         }
      }

      return file;
   }

   /**
    * To create or not to create the Archive file and also to create Zip file.
    */
   private void checkForFileCreation(ArchiveFile file) {

      //In case of more records and less timed archived, create a new file and close the old one.
      long fileDiff = System.currentTimeMillis() - lastFileCreatedTime;

      // The first-zip time is computed once: after getInitialCompressTimeFromDB sets the flag,
      // later calls reuse the stored value.
      boolean newInitialCompressTime = ApplogConstants.getNewInitialCompressTime();
      if (!newInitialCompressTime) {
         getInitialCompressTimeFromDB();
      }
      long firstZipCreationTime = ApplogConstants.getFirstZipCreationTime();
      // zipTime is how far the first-zip time lies after the last zip run; for example, with the
      // last zip 600000 ms before the first-zip time, zipTime is 600000 and the second condition
      // fires once more than 600000 ms have passed since that zip.
      long zipTime = firstZipCreationTime - lastZipFileCreatedTime;
      long zipDiff = System.currentTimeMillis() - lastZipFileCreatedTime;

      //In case of less records and more timed archive, check for that much time (either zip file time or archive file time) and create a new file and close the old one.
      if (fileDiff > ApplogConstants.getArchiveFileLong() ||
          ((zipTime > 0) && (zipDiff > zipTime)) ||
          (zipDiff > ApplogConstants.getArchiveZipLong())
          ) {
         boolean needToCloseFile = checkForZipFileCreation();
         long currentTime = System.currentTimeMillis();
         // checkForZipFileCreation returns true on every path, so the file timer is reset after
         // each rollover.
         if (needToCloseFile) {
            closeFiles();
            lastFileCreatedTime = currentTime;
         }
      }
   }

   public void createInstantZipFile() {

      // Holding the monitor is required for notify; zeroing both timestamps under it makes the
      // next time check treat both the file and the zip as overdue.
      synchronized (waitObject) {
         lastFileCreatedTime = 0;
         lastZipFileCreatedTime = 0;
         waitObject.notify();
      }
   }

   public void createInstantZipFile(int lazyVar) {
      // Stored before the wake-up; the run loop clears it after its next flush.
      lazyIndexall = lazyVar;
      createInstantZipFile();
   }

   private void getInitialCompressTimeFromDB() {
      // Builds today's date at 00:10 local time, with seconds and milliseconds kept from the
      // current time, and stores it as the first zip time; the flag set afterwards stops it from
      // being recomputed.
      int hour = 00;
      int min = 10;
      GregorianCalendar gc = new GregorianCalendar();
      int today = gc.get(Calendar.DAY_OF_MONTH);
      int year = gc.get(Calendar.YEAR);
      int month = gc.get(Calendar.MONTH);
      gc.set(year, month, today, hour, min);
      long tempTimeInMillis = gc.getTimeInMillis();
      ApplogConstants.setFirstZipCreationTime(tempTimeInMillis);
      ApplogConstants.setNewInitialCompressTime(true);

   }

   /**
    * This function is used to close all the open archive file.
    */
   private HashMap closeFiles() {
      // Closes every open ArchiveFile, empties archiveFileMap and returns the closed files keyed
      // by log type; the next archiveRecord for a type creates a fresh ArchiveFile.
      HashMap tempMap = new HashMap();
      Iterator iter = archiveFileMap.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry entry = (Map.Entry) iter
                           .next();
         String logType = (String) entry.getKey();
         ArchiveFile file = (ArchiveFile) entry.getValue();
         file.close();
         tempMap.put(logType, file);
      }

      archiveFileMap.clear();
      return tempMap;
   }

   public void disableArchiving() {
      // Files are closed but left in the map, so enableArchiving can reopen each one under its
      // log-type key.
      Iterator iter = archiveFileMap.values().iterator();
      while (iter.hasNext()) {
         ArchiveFile file = (ArchiveFile) iter.next();
         file.close();
      }
   }

   public void enableArchiving() {
      Iterator iter = archiveFileMap.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry entry = (Map.Entry) iter
                           .next();
         String logType = (String) entry.getKey();
         ArchiveFile file = (ArchiveFile) entry.getValue();
         file.reopen(logType);
      }
   }

   /**
    * This is to create the zip files
    */
   public boolean checkForZipFileCreation() {

      // Closing all open files first means no ArchiveFile is still writing while its directories
      // are zipped and cleared.
      closeFiles();
      Set keys = new HashSet();
      Properties appLogProperties = AMLuceneIndexUtil.getApplogConfig();
      // With singleIndex set to true, only the "default" directory is processed; otherwise each
      // log type configured in the database gets its own directory, and a failed query yields only
      // the rows read before the failure.
      if ((appLogProperties.getProperty("singleIndex") != null) && (appLogProperties.getProperty("singleIndex").equalsIgnoreCase("true"))) {
         keys = new HashSet();
         keys.add("default");
      }
      else {
        Map logtypeVsRetainDaysMap = getEnabledlogType();
        keys = logtypeVsRetainDaysMap.keySet();
      }
      Iterator iter = keys.iterator();
      while (iter.hasNext()) {
         String logType = (String) iter.next();
         String directoryName = base_ARCHIVE_DIRECTORY + File.separator + logType;
         try {
            String zipFileName = createZipFile(directoryName, logType);
            // The warm directory is cleared whether or not a zip was produced; a null name means
            // no hot entry reached zipping, a directory was missing, or the zipping failed.
            deleteWarmFiles(directoryName, logType);
            if (zipFileName == null) {
               AMLog.logApplogAgent("DataArchiver:: Unable to create zip for ==" + directoryName);
            }
         }
         catch (Exception ee) {
            AMLog.logApplogAgentErr("DataArchiver:: Exception while searching file ==" + directoryName, ee);
            ee.printStackTrace();
         }
      }
      return true;
   }

   /**
    * Deletes the direct entries of the warm directory without recursing; File.delete fails on a
    * non-empty subdirectory, so such a subdirectory stays, and a missing log-type or warm
    * directory ends the call quietly.
    */
   private void deleteWarmFiles(String directoryName, String logType) {
      try {
         File directory = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APPLOG_ARCHIVE_DIRECTORY,
                  logType);//No I18N
         if (!directory.isDirectory()) {
            return;
         }

         File warmDirectory = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APPLOG_ARCHIVE_DIRECTORY,
                 logType+File.separator+warm_DIRECTORY_NAME);//No I18N
         if (!warmDirectory.exists() || !warmDirectory.isDirectory()) {
           return;
         }

         File[] array = warmDirectory.listFiles();
         for (int i = 0; i < array.length; i++) {
            File processedFile = array[i];
            processedFile.delete();
         }
      }
      catch (Exception e) {
         AMLog.logApplogAgentErr("DataArchiver:: Exception while deleting warm files in directory: " + directoryName, e);
      }
   }

   /**
    * Every call closes any ArchiveFile already held for the log type and replaces it with a new
    * one for filename, so only the latest file per type stays open. The size is read before the
    * write; once it reaches the configured record count the thread is woken early. A failed write
    * closes the new file but leaves it in the map.
    */
   public void archiveRecord(String lines, String filename, String logType) {

      if (!ApplogConstants.needToArchive()) {
         return;
      }
      archiveCount++;
      ArchiveFile file = (ArchiveFile) archiveFileMap.get(logType);

      if (file != null) {
         file.close();
      }
      file = new ArchiveFile(logType, filename);
      archiveFileMap.put(logType, file);
      int size = file.logBufferSize();
      try {
         file.writeLog(lines);
         if (size >= ApplogConstants.getArchiveRecords()) {
            synchronized (waitObject) {
               waitObject.notify();
            }
         }
      }
      catch (Exception e) {
         file.close();
         AMLog.logApplogAgentErr(" DataArchiver:: Exception while writing log to ArchiveFile " + file.getFileName(), e);
         e.printStackTrace();
      }
   }

   /**
    * This function is responsible for creating the ZipFile.
    */
   public String createZipFile(String directoryName, String logType) {
      // Returns the cold path of the last hot entry that reached the zipping step, or null when a
      // directory is missing, the hot directory is empty or an error escapes the loop; retention
      // cleanup runs after the loop even when every entry was skipped.
      String zipFileName = null;
      try {
         File directory = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APPLOG_ARCHIVE_DIRECTORY,
                 logType);//No I18N
         if (!directory.isDirectory()) {
            return null;
         }

         File hotDirectory = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APPLOG_ARCHIVE_DIRECTORY,
                 logType+File.separator+hot_DIRECTORY_NAME);//No I18N
         if (!hotDirectory.exists() || !hotDirectory.isDirectory()) {
           return null;
         }

         File[] files = hotDirectory.listFiles();

         // listFiles returns null when the path cannot be listed, and that case is handled like an
         // empty directory.
         if (files == null || files.length == 0) {
           return null;
         }

         ArrayList<String> fileList = new ArrayList<>();
         File file = null;
         for (int i = 0; i < files.length; i++) {
           fileList.add(files[i].getAbsolutePath());
           file = new File(fileList.get(i));
           String filename = file.getName();
             LocalDate today = LocalDate.now();
             String skipDates = today.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
             // Today's entry is still being written, so it is not archived yet.
             if (skipDates.contains(filename)) {
                 continue;
             }

           Collections.sort(fileList);
           List luceneList = new
                             ArrayList();
           ArrayList arr = new ArrayList();
           // Each hot entry is zipped to cold/<name>.zip under the log-type directory; an existing
           // zip with that name is overwritten.
           zipFileName = directory.getAbsolutePath() + File.separator + cold_DIRECTORY_NAME+ File.separator + filename + ".zip";
           File coldDirFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APPLOG_ARCHIVE_DIRECTORY,
                   logType+File.separator+cold_DIRECTORY_NAME+File.separator+filename + ".zip");//No I18N
           FileOutputStream dest = null;
           BufferedInputStream origin = null;
           ZipOutputStream out = null;
           FileInputStream fi = null;

           try {

                dest = new FileOutputStream(coldDirFile);
                out = new ZipOutputStream(new BufferedOutputStream(dest));
                   //Delete the file only after creating the zip file.

                 Path sourceDir = file.toPath();

                 // Only directories are zipped and then removed; entry names are relative to the
                 // directory and use forward slashes, so a file hot/<name>/a/b.log is stored as
                 // a/b.log.
                 if (file.isDirectory()) {
                   try (ZipOutputStream zos = out) {
                     Files.walk(sourceDir)
                             .filter(path -> !Files.isDirectory(path))
                             .forEach(path -> {
                               String zipEntryName = sourceDir.relativize(path).toString().replace("\\", "/");
                               try {
                                 zos.putNextEntry(new ZipEntry(zipEntryName));
                                 Files.copy(path, zos);
                                 zos.closeEntry();
                               } catch (IOException e) {
                                 AMLog.logApplogAgentErr(" DataArchiver:: Failed to create archive zip: " + path, e);
                                 e.printStackTrace();
                                 // Rethrowing stops the walk, and the exception reaches the catch
                                 // below before the deletion walk runs, so the hot directory is
                                 // kept when its zip fails.
                                 throw new UncheckedIOException(e);
                               }
                             });
                   }
                   // The try-with-resources above has already closed the zip stream, so the
                   // archive is complete before its source is removed; reverse path order deletes
                   // children before their parent directories.
                   Files.walk(sourceDir)
                           .sorted((a, b) -> b.compareTo(a))
                           .forEach(path -> {
                             // A failed deletion is only printed, and the walk continues with the
                             // remaining paths.
                             try {
                               Files.delete(path);
                               AMLog.logApplogAgent("DataArchiver:: hot File going to be Deleted: "+path);
                             } catch (IOException e) {
                               e.printStackTrace();
                             }
                           });
                 }
                 AMLog.logApplogAgent("DataArchiver:: Archived directory: " + file.getAbsolutePath() + " to zip: " + zipFileName);
                 luceneList.add(file);
                 sort = new TreeSet(arr);
              }
              catch (Exception ee) {
                 AMLog.logApplogAgentErr(" DataArchiver:: Exception while creating Zip file " + zipFileName, ee);
                 ee.printStackTrace();
              } finally {
               try {
                 if (origin != null) {
                           origin.close();
                   }
                   // For a directory entry the zip stream was already closed above; for a plain
                   // file it is first closed here.
                   if (out != null) {
                           out.close();
                   }
                   if (dest != null) {
                           dest.close();
                   }
                   if (fi != null) {
                           fi.close();
                   }
               } catch (Exception ee) {
                 ee.printStackTrace();
               }
           }
        }

         deleteOlderZipFiles(directoryName, logType);
         return (zipFileName);
      }

      catch (Exception e) {
         AMLog.logApplogAgentErr(" DataArchiver:: Exception while creating Zip file in directory " + directoryName, e);
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Retention days come from the per-log-type database value, else the retentionDays property,
    * else the default; each cold zip named yyyy-MM-dd.zip is deleted once its age in whole days
    * reaches that count. With 90 days, a zip dated 90 days before today is deleted and one dated
    * 89 days before is kept.
    */
   private void deleteOlderZipFiles(String directoryName, String logType) {
      // Unlike the cold-directory check below, this path comes from directoryName, and so does the
      // directory that is listed for deletion.
      File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            return;
        }
        try {
         File coldDirectory = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APPLOG_ARCHIVE_DIRECTORY,
                 logType + File.separator + cold_DIRECTORY_NAME);//No I18N
         if (!coldDirectory.exists() || !coldDirectory.isDirectory()) {
            return;
         }

         File[] array = coldDirectory.listFiles();
         if (array == null || array.length == 0) {
           return;
         }

         String rawRetain = null;
         Properties appLogProperties = AMLuceneIndexUtil.getApplogConfig();
         Map logtypeVsRetainDaysMap = getEnabledlogType();

         if (logtypeVsRetainDaysMap.get(logType) != null) {
           rawRetain = (String) logtypeVsRetainDaysMap.get(logType);
         } else if (appLogProperties.get("retentionDays") != null) {
           rawRetain = appLogProperties.getProperty("retentionDays");
         } else {
           rawRetain = DEFAULT_RETENTION_DAYS + "";
         }

         // A non-numeric retention value makes parseInt throw, which the outer catch logs, so no
         // zip of this log type is removed on this run.
         int cleanupDays = Integer.parseInt(rawRetain);
         Path zipDir = Paths.get(directoryName + File.separator + cold_DIRECTORY_NAME);
         DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
         LocalDate today = LocalDate.now();

                 try (DirectoryStream<Path> stream = Files.newDirectoryStream(zipDir, "*.zip")) {
                   for (Path zipFile : stream) {
                     String fileName = zipFile.getFileName().toString();
                     // Every ".zip" occurrence is removed; a name that is not exactly a date then
                     // fails to parse and is skipped.
                     String datePart = fileName.replace(".zip", "");
                     try {
                       LocalDate fileDate = LocalDate.parse(datePart, formatter);
                       long ageInDays = ChronoUnit.DAYS.between(fileDate, today);
                       if (ageInDays >= cleanupDays) {
                         Files.delete(zipFile);
                         AMLog.logApplogAgentInfo("DataArchiver:: Zip file going to be deleted: " + fileName);
                       }
                     }
                     catch (Exception ignore) {
                       continue; // skip unparsable or invalid filenames silently
                     }
                   }
                 } catch (IOException e) {
                   // Wrapping lets the outer catch log a listing failure together with the log
                   // type.
                   throw new RuntimeException(e);
                 }

      } catch (Exception e) {
         AMLog.logApplogAgentErr("DataArchiver:: Error while accessing cold directory for logType: " + logType, e);
      }
  }


   /**
    * Reads every configured log type with its SEARCH_DAYS value as a string and returns the map;
    * it is passed to DBUtil only when all rows were read. A query failure is logged, and the rows
    * read so far, possibly none, are returned. The statement and result set are closed in every
    * case.
    */
   public static Map getEnabledlogType() {
     PreparedStatement ps = null;
     ResultSet rs = null;
     Map logtypeVsRetainDaysMap = new HashMap();
     try {
       ps = AMConnectionPool.getPreparedStatement("SELECT LOGTYPE, SEARCH_DAYS FROM wm_app_logtype_config");
       rs = ps.executeQuery();

       while (rs.next()) {
         String logtype = rs.getString("LOGTYPE");
         String retaindays = rs.getString("SEARCH_DAYS");
         logtypeVsRetainDaysMap.put(logtype, retaindays);
       }
       com.adventnet.logsearch.index.util.DBUtil.setLogVsRetainMap(logtypeVsRetainDaysMap);
     } catch (Exception e) {
       AMLog.serverAgentErr("DataArchiver:: Error while getting search retention value for each logtype " + e.getMessage(), e);
     } finally {
       AMConnectionPool.closeResultSet(rs);
       AMConnectionPool.closePreparedStatement(ps);
     }
     AMLog.logApplogAgent("DataArchiver:: Enabled log types with retain days: " + logtypeVsRetainDaysMap);
     return logtypeVsRetainDaysMap;
   }


    /**
     * Assigned in createZipFile for each hot entry that reaches the zipping step.
     */
    public TreeSet sort = null;
}
