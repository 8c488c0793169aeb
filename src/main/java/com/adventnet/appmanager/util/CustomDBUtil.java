/*
 * Supports backup, restore and housekeeping of the installation and its database. It names backup
 * archives from two properties files plus a timestamp, edits the bundled PostgreSQL config files
 * in place, and lists tables for a backup from the catalog or from a text file. It zips files or
 * wildcard-matched folders under the application home, and extracts archives under count and size
 * limits. During extraction, AMServer.properties and DB_Crypt.properties are diverted to
 * working/backup so selected values can be merged into the live copies afterwards. Static helpers
 * compute schedule times and keep AM_DBBackupDetails in step with the archives on disk.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMSecurityUtil.AMFolders;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Instance methods keep no state between calls except buildNumber. The static methods use
 * AMConnectionPool or the shared CustomDBConnectionUtil instance directly.
 */
public class CustomDBUtil {

    /**
     * Filled only as a side effect of getFileNameExtension, so getBuildNumber returns the empty
     * string until that method has read About.properties successfully.
     */
    private String buildNumber = "";
    public CustomDBUtil() {

    }

    /**
     * Builds a suffix of the form
     * _<dbType>_<serverType>_<build>_<Mon>_<day>_<year>_<hour>_<min>_<sec>. Empty property values
     * are left out. Time fields are not zero padded, so 9:05:03 gives 9_5_3. The timestamp is
     * appended even when reading the properties fails.
     */
    public String getFileNameExtension(String homePath) {
        String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
        Calendar rightNow = Calendar.getInstance();
        // Captured before any file is read, so the suffix reflects the moment the call started,
        // not when the properties finished loading.
        String uniqueTimeStr = months[rightNow.get(Calendar.MONTH)] + "_" + rightNow.get(Calendar.DAY_OF_MONTH) + "_" + rightNow.get(Calendar
                .YEAR) + "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "_" + rightNow.get(Calendar.MINUTE) + "_" + rightNow.get(Calendar.SECOND);
        String fileName = "";
        FileInputStream fileStream = null;
        FileInputStream serverProps = null;
        try {
	    String serverType = "";
	    String dbType = "";
            String apmHome = homePath;
            if (homePath == null || "".equals(homePath)) {
                // The fallback ends with a separator because conf is appended directly below; a
                // caller-supplied homePath must also end with one.
                apmHome = System.getProperty("webnms.rootDir") + File.separator + ".." + File.separator;
            }
            File propertyFile = new File(apmHome + "conf" + File.separator + "About.properties");
            File amserverProps = new File(apmHome + "conf" + File.separator + "AMServer.properties");
            fileStream = new FileInputStream(propertyFile);
            serverProps = new FileInputStream(amserverProps);
            PropertyResourceBundle aboutprops = new PropertyResourceBundle(fileStream);
            PropertyResourceBundle amserver = new PropertyResourceBundle(serverProps);
            // getString throws when a key is absent. The catch below then skips the remaining
            // keys, so a missing product.build.number leaves the suffix with the timestamp only.
            buildNumber = aboutprops.getString("product.build.number");
	    serverType = amserver.getString("am.server.type");
	    dbType = amserver.getString("am.dbserver.type");
	    if(dbType != null && dbType.trim().length() > 0) {
		fileName += "_" + dbType;
	    }
	    if(serverType != null && serverType.trim().length() > 0) {
		fileName += "_" + serverType;
	    }	    
	    if(buildNumber != null && buildNumber.trim().length() > 0) {
		fileName += "_" + buildNumber;
	    }	    
        } catch (Exception ex) {
            // A missing About.properties or AMServer.properties is logged briefly; any other
            // failure prints a stack trace. Either way a name is still returned.
            if (ex instanceof FileNotFoundException) {
                StartUtil.printStr("CustomDBUtil :: getFileExtensionName : File Not found " + ex.getMessage());
            } else {
                ex.printStackTrace();
            }
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (serverProps != null) {
                try {
                    serverProps.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
	// Appended outside the try so every call yields a non-empty suffix, even when both properties
	// files are unreadable.
	fileName += "_" + uniqueTimeStr;
        return fileName;
    }

    /**
     * Rewrites postgres_ext.conf under pgsql/data/amdb. Every line containing the substring port
     * anywhere, commented or not, is replaced by port = <portToUpdate>. A missing file is left
     * alone, and no line is added if none matches.
     */
    public void updatePortinPostgresExt(String apmHome, int portToUpdate) {
        String patterntomatch = "port";
        String replaceline = "";
        BufferedReader reader = null;
        FileOutputStream fileOut = null;
	if (apmHome ==  null || "".equals(apmHome)) {
            // Unlike getFileNameExtension, this path is joined with an explicit separator, so the
            // fallback root needs no trailing one.
            apmHome = System.getProperty("webnms.rootDir");
	}
        try{
            replaceline = "";
            File paramFile = new File(apmHome + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator + "postgres_ext.conf");
            replaceline  = "port = " + portToUpdate;
            try{
                if (paramFile.exists()) {
                    StringBuffer buffer = new StringBuffer();
                    reader = new BufferedReader(new FileReader(paramFile));
                    String line = null;
                    while ((line = reader.readLine()) != null){
                        if(line.indexOf(patterntomatch) !=-1) //If the pattern matched, replace the line, else dont replace
                        {
                            line = replaceline;
                        }
                        // The rewritten file always ends each line with a newline, whatever line
                        // endings the original used.
                        buffer.append(line + "\n");
                    }
                    byte[] byteArray = buffer.toString().getBytes();
                    // The file is opened for writing only after the whole content has been read
                    // into memory, so reading and truncating never overlap on the same file.
                    fileOut = new FileOutputStream(paramFile);
                    fileOut.write(byteArray);
                }
            }catch(Exception exc){
                exc.printStackTrace();
            }finally{
                // The closes here can throw IOException; the outer try catches it so the method
                // never propagates an error.
                if(reader != null) {
                    reader.close();
                }
                if(fileOut != null) {
                    fileOut.close();
                }
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
    }

    /**
     * Sets dynamic_shared_memory_type in postgres_ext.conf to windows when os.name contains win,
     * otherwise to posix. Every line whose trimmed text starts with the key is replaced. If none
     * does, the entry is appended at the end, so repeated calls leave exactly one effective line.
     */
    public void updateDynamicSharedMemoryType(String apmHome) {
        String key = "dynamic_shared_memory_type";
        if (apmHome == null || "".equals(apmHome)) {
            apmHome = System.getProperty("webnms.rootDir");
        }
        String os = System.getProperty("os.name").toLowerCase();
        String memoryType = os.contains("win") ? "windows" : "posix"; // 'posix' for non-Windows systems

        String newEntry = key + " = '" + memoryType + "'";

        try {
            File paramFile = new File(apmHome + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator + "postgres_ext.conf");

            if (paramFile.exists()) {
                String fileContent = FileUtils.readFileToString(paramFile, "UTF-8");
                StringBuilder buffer = new StringBuilder();
                boolean keyFound = false;

                // Splitting on the newline character drops a final empty element, and each kept
                // line is written back with a newline, so the output always ends with one.
                for (String line : fileContent.split("\n")) {
                    if (line.trim().startsWith(key)) {
                        buffer.append(newEntry).append("\n");
                        keyFound = true;
                    } else {
                        buffer.append(line).append("\n");
                    }
                }

                if (!keyFound) {
                    buffer.append(newEntry).append("\n");
                }

                FileUtils.writeStringToFile(paramFile, buffer.toString(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only on Windows, comments out each unix_socket_directories line in postgresql.conf by
     * prefixing it with a hash and a space. Other systems and a missing file leave everything
     * untouched.
     */
    public void updateUnixSocketDirectories(String apmHome) {
        String key = "unix_socket_directories";

        if (apmHome == null || "".equals(apmHome)) {
            apmHome = System.getProperty("webnms.rootDir");
        }

        String os = System.getProperty("os.name").toLowerCase();
        String osType = os.contains("win") ? "windows" : "posix";

        try {
            File paramFile = new File(apmHome + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator + "postgresql.conf");

            if (paramFile.exists() && osType.equals("windows")) {
                String fileContent = FileUtils.readFileToString(paramFile, "UTF-8");
                StringBuilder buffer = new StringBuilder();

                for (String line : fileContent.split("\n")) {
                    // An already commented line starts with a hash after trimming, so it no longer
                    // matches and a second call does not add another prefix.
                    if (line.trim().startsWith(key)) {
                        buffer.append("# ").append(line).append("\n");
                    } else {
                        buffer.append(line).append("\n");
                    }
                }

                FileUtils.writeStringToFile(paramFile, buffer.toString(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Files.newBufferedWriter creates or truncates the file and writes UTF-8. Failures are logged
     * and swallowed, so callers cannot tell whether the write succeeded.
     */
    public void writeContentToFile(StringBuffer content, String filePath) {
	try(BufferedWriter out = Files.newBufferedWriter(Paths.get(filePath))) {
	    out.write(content.toString());
	    out.flush();
	}
	catch(Exception e) {
	    StartUtil.printStr("CustomDBUtil :: Exception occur while writing content in file --> "+filePath+ " --> "+e.getMessage());
	    e.printStackTrace();
	}
    }

    /**
     * Passing all as backupType keeps every table without probing, and the empty query selects the
     * catalog query for the connection's database type.
     */
    public ArrayList getTablesList(CustomDBConnectionUtil dbConn) {
	return getTablesList(dbConn, "", "all");
    }

    /**
     * Returns table names from the given query, or from a catalog query picked by
     * dbConn.getDatabaseType when query is empty. A null connection or a failing query yields an
     * empty or partial list, never an exception.
     */
    public ArrayList getTablesList(CustomDBConnectionUtil dbConn, String query, String backupType) {
        ArrayList tablesList = new ArrayList();
        if (dbConn != null) {
            ResultSet rs = null;
	    String dbType = dbConn.getDatabaseType();
            if ("".equals(query)) {
                // reltuples is the planner's row estimate, read as the second column and used
                // below to decide whether a table needs probing.
                if ("pgsql".equals(dbType)) {
                    query = "SELECT relname, reltuples as Name FROM pg_class JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public'";
                } else if ("mysql".equals(dbType)) {
                    // On MySQL, TABLE_ROWS is only an estimate, so tables whose statistic is 0
                    // are probed below like PostgreSQL ones.
                    query = "SELECT TABLE_NAME,TABLE_ROWS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE() AND TABLE_ROWS IS NOT NULL";
                } else {
                    // Any database type other than pgsql and mysql gets a one-column query. That
                    // is only valid because the row-count check below is skipped for those types
                    // by short-circuit evaluation.
                    query = "Select name from sys.tables";
		}
            }
            try {
                rs = dbConn.executeQueryStmt(query);
                if (rs != null) {
                    while (rs.next()) {
			String tableName = rs.getString(1);
	                // For PostgreSQL and MySQL, the row count is only an estimate, so a zero may
	                // be stale. Each such table is probed for a real row. Tables starting with
	                // "am_args_" are always kept, and backupType "all" keeps every table.
	                if (("pgsql".equals(dbType) || "mysql".equals(dbType)) && rs.getInt(2) == 0 && !"all".equals(backupType)) {
			    // A custom query passed for pgsql or mysql with a backupType other than all must
			    // therefore return the row estimate as its second column. Example: a table with
			    // estimate 0 is kept only if hasTupleInTable finds a row or its name starts with
			    // am_args_, in any case.
			    if(hasTupleInTable(tableName, dbConn) || tableName.toLowerCase().startsWith("am_args_") ) {
				tablesList.add(tableName);
			    }
			} else {
                            tablesList.add(tableName);
                        }
                    }
                }
            } catch (Exception e) {
                StartUtil.printStr("CustomDBUtil :: Exception occur in getting the list of Tables in the database : " + e.getMessage());
                e.printStackTrace();
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                 }
            }
        }
        return tablesList;
    }

    /**
     * Reads one table name per line. Lines that are blank after trimming are skipped, but kept
     * lines are added untrimmed, so surrounding spaces survive. A missing file gives an empty
     * list.
     */
    public ArrayList getTablesFromTextFile(String filePath) {
        String tableName = null;
        ArrayList tablesList = new ArrayList();
        BufferedReader br = null;
        File tableListFile = new File(filePath);
        try {
            if (tableListFile != null && tableListFile.exists()) {
                br = new BufferedReader(new FileReader(tableListFile));
                while ((tableName = br.readLine()) != null) {
                    if (!"".equals(tableName.trim())) {
                        tablesList.add(tableName);
                    }
                }
            }
        } catch (Exception e) {
            StartUtil.printStr("CustomDBUtil :: Exception on loading files from " + tableListFile.getAbsolutePath() + " file : " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tablesList;
    }

    /**
     * Rejects a path whose absolute form differs from its canonical form, such as one containing
     * .. or passing through a symbolic link, comparing case-insensitively on Windows. It then
     * creates only the last directory level if it is absent.
     */
    public boolean createDirectory(String directoryPath) {
	boolean dirCreated = true;
        try {
            File rawDir = new File(directoryPath);
	    // getCanonicalFile may itself throw IOException, which lands in the same catch and returns
	    // false.
	    File dirName = rawDir.getCanonicalFile();
	    String osname = System.getProperty("os.name").toLowerCase();
            if (osname.contains("windows")) {
                if (!rawDir.getAbsolutePath().equalsIgnoreCase(dirName.getPath())) {
                    throw new Exception("Directory path is not secure : " + rawDir.getAbsolutePath());
                }
            } else if (!rawDir.getAbsolutePath().equals(dirName.getPath())) {
                throw new Exception("Directory path is not secure : " + rawDir.getAbsolutePath());
            }
            if (!dirName.exists()) {
                dirName.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
	    dirCreated = false;
        }
	return dirCreated;
    }

    /**
     * Returns the connection's properties with a missing, blank or localhost HOST replaced by the
     * loopback literal from getHostName. Example: HOST=localhost resolving to IPv6 becomes ::1. An
     * exception from getDBProperties returns an empty Properties object.
     */
    public Properties getDBProps(CustomDBConnectionUtil dbConn) {
        Properties dbProps = new Properties();
        try {
            dbProps = dbConn.getDBProperties();
            // dbProps is null-checked because getDBProperties may return null, in which case null
            // is returned unchanged.
            if(dbProps != null && (dbProps.getProperty("HOST") == null || "".equals(dbProps.getProperty("HOST").trim()) || "localhost".equalsIgnoreCase(dbProps.getProperty("HOST")))) {
                String hostName = getHostName("localhost");
                if(hostName != null && !"".equals(hostName)) {
                    dbProps.setProperty("HOST", hostName);
                } else {
                    dbProps.setProperty("HOST", "localhost");
                }
            }            
        } catch (Exception e) {
            e.printStackTrace();
            dbProps.clear();
        }
        return dbProps;
    }

    /**
     * Returns an empty Properties object when the file is missing or unreadable, so callers cannot
     * distinguish absent keys from a failed load.
     */
    public Properties loadPropertyFile(String filePath) {
        Properties serverProps = new Properties();
        try {
            serverProps.load(new FileInputStream(new File(filePath)));
        } catch (Exception ex) {
            StartUtil.printStr("CustomDBUtil :: Exception occur in loading Properties " + ex.getMessage());
            ex.printStackTrace();
        }
        return serverProps;
    }

    /**
     * Delegates with a null apmHome, which the four-argument form replaces with webnms.rootDir/../
     * when that property is set.
     */
    public void zipFileorFolder(ZipOutputStream outzip, String filePathToZip, boolean deleteFileOnceZipped) {
	zipFileorFolder(outzip, filePathToZip, deleteFileOnceZipped, null);
    }

    /**
     * Adds filePathToZip, resolved under apmHome, to outzip with entry names relative to apmHome
     * and forward slashes as separators. A trailing star turns the last path segment into a name
     * filter; a directory is added recursively. When deleteFileOnceZipped is true the source is
     * removed afterwards.
     */
    public void zipFileorFolder(ZipOutputStream outzip, String filePathToZip, boolean deleteFileOnceZipped, String apmHome) {
        String folderToZip = null;
        try {
            if (filePathToZip != null && !"".equals(filePathToZip.trim())) {
		if(apmHome == null && System.getProperty("webnms.rootDir") != null) {
		    apmHome = System.getProperty("webnms.rootDir") + File.separator + ".." + File.separator;
		}

                if (deleteFileOnceZipped) {
                    // Built from the untrimmed path before the trim below, so a path with stray
                    // spaces is deleted by that spelling; deleteFileorFolder trims it again.
                    folderToZip = apmHome + filePathToZip;
                }
                filePathToZip = filePathToZip.trim();
                String zipentry = apmHome + filePathToZip;
		boolean matchPatterns = false;
                File dir = null;
                boolean exists = false;

		// A wildcard path is not checked for existence here; getFilesList resolves its parent
		// folder instead, and dir stays null.
		if(zipentry.endsWith("*")) {
		    matchPatterns = true;
		} else {
		    dir = AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER, zipentry, true);
		    exists = dir.exists();
		}
                if (exists || matchPatterns) {
                    if ((dir != null && dir.isDirectory()) || matchPatterns) {
                        ArrayList fileList = new ArrayList();
                        getFilesList(dir, zipentry, fileList, matchPatterns);
                        Iterator it = fileList.iterator();
                        while (it.hasNext()) {
                            zipentry = (String) it.next();
			    String fileSep = Matcher.quoteReplacement(File.separator);
			    zipentry = zipentry.replaceAll(fileSep, "/");
                            // Entry names are the absolute path minus the apmHome prefix. Example:
                            // apmHome /opt/apm/bin/../ and file /opt/apm/bin/../conf/a.txt give
                            // the entry conf/a.txt.
                            filePathToZip = zipentry.substring((apmHome).length(), zipentry.length());
                            zipFile(zipentry, outzip, filePathToZip);
                        }
                    } else {
                        zipFile(zipentry, outzip, filePathToZip);
                    }
                }
                if (deleteFileOnceZipped && folderToZip != null) {
                    deleteFileorFolder(folderToZip);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restricts the target to the APM home folder through AMSecurityUtil.getSecureFile.
     */
    public void deleteFileorFolder(String fileorfolderpath) {
	deleteFileorFolder(fileorfolderpath, AMSecurityUtil.AMFolders.APM_HOME_FOLDER);
    }

    /**
     * Deletes a file, or a folder after deleting its direct children. File.delete removes a
     * directory only when it is empty, so a folder holding non-empty subfolders stays in place.
     * Errors are logged, not thrown.
     */
    public void deleteFileorFolder(String fileorfolderpath, AMFolders amFolders) {
        File f = null;
        try {
            f = AMSecurityUtil.getSecureFile(amFolders, fileorfolderpath.trim(), true);
            if (f.exists()) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    File[] filesList = f.listFiles();
                    // listFiles returns null when the directory cannot be read; the resulting
                    // exception is handled by the outer catch.
                    for(int i=0;i<filesList.length;i++) {
			try {
			    filesList[i].delete();
			} catch(Exception e) {
			    StartUtil.printStr("Exception occur in deleting file : "+filesList[i].getAbsolutePath()+ " -> " +e.getMessage());
			}
		    }
                    f.delete();
                }
            }
        } catch (Exception e) {
	    // A failure without a message makes getMessage return null, and the resulting exception
	    // inside this catch would propagate to the caller.
	    if(e instanceof IOException || e.getMessage().startsWith("Unable to delete file")) {
		StartUtil.printStr("CustomDBUtil :: Unable to delete file/folder ---> "+fileorfolderpath+ " : " + e.getMessage());
	    } else {
		StartUtil.printStr("CustomDBUtil :: Exception occur on deleting the file/folder in :" + fileorfolderpath + " : " + e.getMessage());
		e.printStackTrace();
	    }
        }
    }

    /**
     * Appends paths to fileList. Without matchPatterns it walks dir recursively and adds only
     * files, so empty folders produce no entries. With matchPatterns it reads one folder and adds
     * entries whose names contain the pattern.
     */
    public void getFilesList(File dir, String parentFolder, ArrayList fileList, boolean matchPatterns) {
        try {
	    String pattern = "";
	    if(matchPatterns && parentFolder.indexOf(File.separator) != -1) {
		// For parentFolder /opt/apm/logs/err* the pattern is err, the text between the last
		// separator and the final character, and the folder listed is /opt/apm/logs. Matching is
		// by substring, so myerr.log also qualifies.
		pattern = parentFolder.substring(parentFolder.lastIndexOf(File.separator) + 1, parentFolder.length() - 1);
		parentFolder = parentFolder.substring(0, parentFolder.lastIndexOf(File.separator));
		dir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, parentFolder, true);
	    }
            File[] listOfFiles = dir.listFiles();
	    // An empty folder is skipped. A folder that does not exist has a null listing, and the
	    // exception from reading its length is caught below.
	    if(dir.exists() && listOfFiles.length > 0) {
		for (int i = 0; i < listOfFiles.length; i++) {
		    String fileName = parentFolder + File.separator + listOfFiles[i].getName();
		    File subDir = AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER, fileName, true);

		    // In pattern mode subfolders are not descended into, but a subfolder whose name
		    // contains the pattern is added as a path; zipFile then fails to read it and logs the
		    // failure.
		    if (subDir.isDirectory() && !matchPatterns) {
			this.getFilesList(subDir, fileName, fileList, false);
		    } else if (matchPatterns) {
			String abstractFilename = fileName.substring(fileName.lastIndexOf(File.separator)+1, fileName.length());
			if (abstractFilename.indexOf(pattern) != -1) {
			    fileList.add(fileName);
			}
		    } else {
			fileList.add(fileName);
		    }
		}
	    }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one file into outzip in 1 KB chunks under the entry name path. A failure is logged
     * and the entry is still closed in finally, so the stream stays usable for the next entry.
     */
    public void zipFile(String zipentry, ZipOutputStream outzip, String path) {
        FileInputStream inzip1 = null;
        byte[] buf = new byte[1024];
        int len;
        try {
            inzip1 = new FileInputStream(AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER, zipentry, true));
            outzip.putNextEntry(new ZipEntry(path));
            while ((len = inzip1.read(buf)) > 0) {
                outzip.write(buf, 0, len);
            }
        } catch (Exception e) {
            StartUtil.printStr("Exception occur on zipping file/folder in " + path + " with exception  " + e.getMessage());
        } finally {
            try {
                if (inzip1 != null) {
                    inzip1.close();
                }
		outzip.closeEntry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Treats the archive as a restore, so DB_Crypt.properties is diverted and the server and
     * edition types are merged from the archive.
     */
    public boolean unzip(String zipFilePath, String apmHome) throws Exception {
        return unzip(zipFilePath, apmHome, false);
    }

    // isConfigfiles tells whether it is a restore or an updateConfig request
    public boolean unzip(String zipFilePath, String apmHome, boolean isConfigfiles) throws Exception {
        // Extracts the archive into the canonical application home and returns false on any limit
        // breach, insecure path or error. Entries extracted before the failure remain on disk;
        // only the entry being written at the time is deleted.
        boolean unzipStatus = true;
        // Nested zip entries are skipped before this limit is counted, so up to 30000 other
        // entries are accepted.
        int MAX_ENTRY_COUNT = 30000;
	int entryCount;
	long MAX_TOTAL_UNCOMPRESSED_SIZE;
	long MAX_ENTRY_UNCOMPRESSED_SIZE;
        String tempPath ="";
        BufferedOutputStream outzip = null;
        ZipInputStream inzip = null;
        try {
            StartUtil.printStr("Started to unzip the file : " + zipFilePath + ", isConfigfiles: " + isConfigfiles);
            // The lowercase webnms.rootdir property, when set, overrides the apmHome argument.
            if (System.getProperty("webnms.rootdir") != null && !"".equals(System.getProperty("webnms.rootdir"))){
                apmHome = System.getProperty("webnms.rootdir") + File.separator+"..";
            }
            apmHome = new File(apmHome).getCanonicalPath();
            // Anything not ending in zip is ignored and the method returns true without
            // extracting.
            if (zipFilePath.endsWith("zip")) {
                File zipFile = new File(zipFilePath);
		if (!zipFile.exists()) {
		    StartUtil.printStr("unzip : Zip file does not exist at the given path : " + zipFilePath);
		    return false;
		}
		String osname = System.getProperty("os.name").toLowerCase();
		if (osname.contains("windows")) {
		    // Canonical comparison rejects archive paths that use .. segments or symbolic links,
		    // case-insensitively on Windows where path case does not matter.
		    if (!zipFile.getAbsolutePath().equalsIgnoreCase(zipFile.getCanonicalPath())) {
			StartUtil.printStr("unzip : Zip file path is not secure : " + zipFilePath);
			return false;
		    }
		} else if (!zipFile.getAbsolutePath().equals(zipFile.getCanonicalPath())) {
		    StartUtil.printStr("unzip : Zip file path is not secure : " + zipFilePath);
		    return false;
		}

                inzip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		entryCount = 0;
		String dbCryptFilePath = null;
		ZipEntry zipEntry;
                byte[] buf = new byte[1024];
		// Both limits equal usable disk space minus 1 GB, floored at zero. Example: 5 GB free
		// gives 4 GB for a single entry and 4 GB in total; with under 1 GB free, the first byte
		// written breaks either limit.
		MAX_TOTAL_UNCOMPRESSED_SIZE = Math.max(0L, new File(apmHome).getUsableSpace() - 1073741824); // leave at least 1 GB free
		MAX_ENTRY_UNCOMPRESSED_SIZE = Math.max(0L, new File(apmHome).getUsableSpace() - 1073741824);	// leave at least 1 GB free
		long totalBytesWritten = 0;
		while (((zipEntry = inzip.getNextEntry()) != null)) {
		    if (zipEntry.getName().endsWith(".zip")) {
			StartUtil.printStr("unzip : Skipping nested zip file: " + zipEntry.getName());
			continue;
		    }
		    if (++entryCount > MAX_ENTRY_COUNT) {
			StartUtil.printStr("unzip : Entry count exceeded limit: " + MAX_ENTRY_COUNT);
			unzipStatus = false;
			break;
		    }
		    String zipEntryName = zipEntry.getName();
		    String fileSep = Matcher.quoteReplacement(File.separator);
		    zipEntryName = zipEntryName.replaceAll("/", fileSep);
                    String fileName = apmHome + File.separator + zipEntryName;
                    // A file is created at the entry's normal location even when its content is
                    // diverted below, so that location holds an empty placeholder if it did not
                    // exist. File.mkdirs creates any missing parents first.
                    File file = AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER, fileName, true);
                    if (!file.exists()) {
                        File parentDir = file.getParentFile();
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                        file.createNewFile();
                    }
		    File safeFile = null;
                    if("AMServer.properties".equals(file.getName())){
                        // File.mkdir creates only the conf level, so working/backup must already
                        // exist for the diverted copy to open.
                        File confPath = new File(apmHome + File.separator+"working"+File.separator+"backup" + File.separator + "conf");
                        if(!confPath.exists()){
                            confPath.mkdir();
                        }
			// Only the last AMServer.properties entry is remembered; its copy is merged into the
			// live file after extraction finishes.
			tempPath = apmHome + File.separator+"working"+File.separator+"backup" + File.separator + zipEntry.getName();
                        safeFile = AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER, apmHome + File.separator+"working"+File.separator+"backup" + File.separator + zipEntry.getName(), true);
                    } else if (!isConfigfiles && "DB_Crypt.properties".equals(file.getName())) {
			// Create a backup copy of DB_Crypt.properties if it's not a config update and the file is DB_Crypt.properties
			safeFile = AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER, apmHome + File.separator+"working"+File.separator+"backup" + File.separator + "DB_Crypt_bak.properties", true);
			dbCryptFilePath = safeFile.getCanonicalPath();
		    } else {
			safeFile = AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER, apmHome + File.separator + zipEntry.getName(), true);
		    }
		    outzip = new BufferedOutputStream(new FileOutputStream(safeFile));
                    int len;
		    long entryBytesWritten = 0;
                    try {
			// The checks run before the write, so the chunk that crosses a limit is never written.
			// The whole entry file is then deleted below.
			while ((len = inzip.read(buf)) != -1) {
			    entryBytesWritten += len;
			    totalBytesWritten += len;
			    if (entryBytesWritten > MAX_ENTRY_UNCOMPRESSED_SIZE) {
				StartUtil.printStr("unzip : Entry size exceeded limit: " + zipEntry.getName());
				unzipStatus = false;
				break;
			    }
			    if (totalBytesWritten > MAX_TOTAL_UNCOMPRESSED_SIZE) {
				StartUtil.printStr("unzip : Total uncompressed size exceeded limit: " + MAX_TOTAL_UNCOMPRESSED_SIZE);
				unzipStatus = false;
				break;
			    }
                            outzip.write(buf, 0, len);
                        }
                    } catch (Exception e) {
			e.printStackTrace();
			unzipStatus = false;
                    }
                    outzip.flush();
                    outzip.close();
		    // This second close follows the one above and is a no-op on an already closed stream.
		    // Setting outzip to null keeps the finally block from closing it a third time.
		    if (!unzipStatus) {
			outzip.close();
			outzip = null;
			safeFile.delete();
	                break;
                    }
                }
		// The merges run only after the loop ends, whether it completed or stopped on a limit.
		// That way the live AMServer.properties and DB_Crypt.properties are rewritten from the
		// diverted copies just once.
		if(!"".equals(tempPath)) {
		    updateAMServerProperties(tempPath, isConfigfiles);
		}
		if(dbCryptFilePath != null) {
		    updateDBCryptProperties(dbCryptFilePath);
		}
            }
        } catch (Exception e) {
            e.printStackTrace();
            unzipStatus = false;
        } finally {
            try {
                if (outzip != null) {
                    outzip.close();
                }
                if (inzip != null) {
                    inzip.close();
                }
            } catch (Exception e) {

            }
        }

        return unzipStatus;
    }

    /**
     * Copies only MasterEncryptionKey from the diverted backup copy into the live
     * conf/DB_Crypt.properties. A copy without that key leaves the live file untouched.
     */
    private void updateDBCryptProperties(String backupDbCryptFilePath) {
        StartUtil.printStr("Updating Master Encryption Key from DB_Crypt.properties.");
        Properties backupProps = new Properties();
        Properties originalProps = new Properties();
        String originalFilePath = System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator +
	    "conf" + File.separator + "DB_Crypt.properties";
        try (FileInputStream fis1 = new FileInputStream(AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER, backupDbCryptFilePath, true));
	    FileInputStream fis2 = new FileInputStream(originalFilePath)) {
            // Load properties from both files
            backupProps.load(fis1);
            originalProps.load(fis2);

            // Fetch Master Encryption Key from the backup properties
            String masterKey = backupProps.getProperty("MasterEncryptionKey");

            if (masterKey != null) {
		originalProps.setProperty("MasterEncryptionKey", masterKey);
		try (FileOutputStream fos = new FileOutputStream(originalFilePath)) {
		    // Properties.store rewrites the whole live file, so its original comments and key
		    // order are not preserved.
		    originalProps.store(fos, null);
		} catch (Exception e) {
		    e.printStackTrace();
		}
            } else {
		StartUtil.printStr("Missing: Master Encryption Key from DB_Crypt.properties in backup.");
	    }
        } catch (Exception e){
	    e.printStackTrace();
	}
    }

    public String getHostName(String hostName) {
        try {
            if(!hostName.equalsIgnoreCase("localhost")) {
                return hostName;
            }
            InetAddress address = InetAddress.getByName("localhost");
            if (address instanceof Inet6Address) {
                return "::1";
            } else {
                hostName = "127.0.0.1";
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return hostName;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     * Returns the epoch millis of the next scheduled backup at minute 0 of the stored hour. It
     * falls back to monthly on day 1 at 23 when AM_ScheduleBackupDetails has no row or cannot be
     * read. The shared connection is closed in finally either way.
     */
    public static long getNextScheduleTime() {
        String status = "enable";
        int hour = 23;
        String scheduleInterval = "monthly";
        int periodValue = 1;
        ResultSet rs = null;
        CustomDBConnectionUtil cdc = CustomDBConnectionUtil.getInstance();
        try {
            rs = cdc.executeQueryStmt("SELECT STATUS,SCHEDULEHOUR,SCHEDULEINTERVAL,PERIODVALUE from AM_ScheduleBackupDetails");
            if (rs.next()) {
                status = rs.getString("STATUS");
                hour = rs.getInt("SCHEDULEHOUR");
                scheduleInterval = rs.getString("SCHEDULEINTERVAL");
                periodValue = rs.getInt("PERIODVALUE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            cdc.closeConnection();
        }
        Calendar cal = Calendar.getInstance();
        if ("monthly".equals(scheduleInterval)) {
            // Example monthly with periodValue 1 and hour 23: on the 15th the run moves to the 1st
            // of next month. On the 1st at 22:30 it stays today at 23:00, and at 23:10 it moves to
            // next month.
            if (cal.get(Calendar.DAY_OF_MONTH) > periodValue || (cal.get(Calendar.DAY_OF_MONTH) == periodValue && (cal.get(Calendar.HOUR_OF_DAY) > hour || (cal.get(Calendar.HOUR_OF_DAY) == hour && cal.get(Calendar.MINUTE) >= 0)))) {
                cal.add(Calendar.MONTH, 1);
            }
            cal.set(Calendar.DAY_OF_MONTH, periodValue);
        } else if ("daily".equalsIgnoreCase(scheduleInterval)) {
            // Example daily with hour 23: at 22:40 the result is today at 23:00, and at 23:10 it
            // is tomorrow at 23:00.
            if (cal.get(Calendar.HOUR_OF_DAY) >= hour) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            // periodValue is compared with Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7
            // for Saturday. A day already past this week moves the run into the following week
            // before the day is set.
            if (cal.get(Calendar.DAY_OF_WEEK) > periodValue || (cal.get(Calendar.DAY_OF_WEEK) == periodValue && (cal.get(Calendar.HOUR_OF_DAY) > hour || (cal.get(Calendar.HOUR_OF_DAY) == hour && cal.get(Calendar.MINUTE) >= 0)))) {
                cal.add(Calendar.WEEK_OF_MONTH, 1);
            }
            cal.set(Calendar.DAY_OF_WEEK, periodValue);
        }
        // Seconds and milliseconds keep the current clock values; only hour and minute are fixed.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        return cal.getTimeInMillis();
    }

    //This method is used to save the backup entry.
    public static void updateBackupProcessInDB(int id, String backupName, String status, String executionType, long timeTaken) {
        // A positive timeTaken updates the existing row with that ID, setting name, status and
        // duration and leaving executionType unused. Otherwise a new row is inserted with the
        // current time and TIMETAKEN 0, so the insert must come first for a later update to find
        // its row.
        PreparedStatement ps = null;
        String updateQuery = "INSERT INTO AM_DBBackupDetails (ID,BACKUPNAME,STATUS,EXECUTIONTYPE,CREATIONTIME,TIMETAKEN) VALUES(?,?,?,?,?,?)";
        try {
            if (timeTaken > 0) {
                updateQuery = "UPDATE AM_DBBackupDetails SET BACKUPNAME=?, STATUS=?,TIMETAKEN=? WHERE ID = ?";
                ps = AMConnectionPool.getPreparedStatement(updateQuery);
                ps.setString(1, backupName);
                ps.setString(2, status);
                ps.setLong(3, timeTaken);
                ps.setInt(4, id);
            } else {
                ps = AMConnectionPool.getPreparedStatement(updateQuery);
                ps.setInt(1, id);
                ps.setString(2, backupName);
                ps.setString(3, status);
                ps.setString(4, executionType);
                ps.setLong(5, System.currentTimeMillis());
                ps.setLong(6, 0L);
            }
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns the next 02:00:00.000 local time. Example: at 01:30 this is today at 02:00, and at
     * 02:00 or later it is tomorrow at 02:00.
     */
    public static long getBackupCleanupTime() {
        Calendar date = Calendar.getInstance();
        if (date.get(Calendar.HOUR_OF_DAY) >= 2) {
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        date.set(Calendar.HOUR_OF_DAY, 2);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date.getTimeInMillis();
    }

    /**
     * Returns backup names to remove. In days mode these are rows older than CLEANUPVALUE days,
     * oldest first. In any other mode the oldest rows beyond the kept count are returned. Defaults
     * are days and 60 when the settings row is missing or unreadable.
     */
    public static List<String> getBackupFilesTobeCleaned() {
        List<String> files = new ArrayList<String>();
        ResultSet rs = null;
        String cleanupType = "days";
        long cleanupValue = 60;
        String query = "SELECT CLEANUPTYPE,CLEANUPVALUE FROM AM_ScheduleBackupDetails";
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                cleanupType = rs.getString("CLEANUPTYPE");
                cleanupValue = rs.getLong("CLEANUPVALUE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        String countQuery = "SELECT count(ID) FROM AM_DBBackupDetails";
        // The default of 100 applies only if the count query fails; it then drives the count-mode
        // limit below.
        long count = 100;
        try {
            rs = AMConnectionPool.executeQueryStmt(countQuery);
            if (rs.next()) {// No I18N
                count = rs.getLong(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        StringBuilder filesSelectQuery = new StringBuilder("SELECT BACKUPNAME FROM AM_DBBackupDetails");
        if ("days".equalsIgnoreCase(cleanupType)) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, (int) (-1 * cleanupValue));
            filesSelectQuery.append(" WHERE CREATIONTIME < ").append(cal.getTimeInMillis()).append(" ORDER BY CREATIONTIME ASC");
        } else if (count > cleanupValue) {
            // Example: count 12 and cleanupValue 10 give LIMIT 2, selecting the two lowest IDs.
            filesSelectQuery.append(" ORDER BY ID ASC LIMIT " + (count - cleanupValue)); //keep only max number of backup.
        } else {
            // When the count is within the limit, no backup is selected.
            filesSelectQuery.append(" ORDER BY ID ASC LIMIT 0");//nothing to remove.
        }

        try {
            rs = AMConnectionPool.executeQueryStmt(filesSelectQuery.toString());
            StartUtil.printStr("ScheduleCleanup :: Query to get cleanup list : " + filesSelectQuery.toString());
            while (rs.next()) {
                files.add(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return files;
    }

    /**
     * Each name is a backup folder path containing APM_backupzip. The method removes the folder's
     * zip named after that segment, then the folder, then the matching backup_log folder under
     * backupLogs. A path is reported as deleted even when an exception occurred, but not when its
     * canonical check fails.
     */
    public List<String> deleteBackupFiles(List<String> files) {
        List<String> deletedFiles = new ArrayList<String>();
        int indexOfFileName;
        String logsDir = System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "backupLogs";
        File logDir;
        for (String file : files) {
            try {
                indexOfFileName = file.indexOf("APM_backupzip");
                // A path without APM_backupzip makes indexOf return -1 and substring throw. The
                // catch logs it and the path is still added to the returned list.
                String fileName = file.substring(indexOfFileName);
                File tempDirectory = new File(file);
                File tempfile = new File(file + File.separator + fileName + ".zip");
		if (tempDirectory.exists()) {
		    // Skips folders reached through .. segments or symbolic links, whose canonical and
		    // absolute paths differ.
		    if (!tempDirectory.getCanonicalPath().equals(tempDirectory.getAbsolutePath())) {
			StartUtil.printStr("Backup Files Cleanup : Delete failed due to invalid file path : " + tempDirectory.getCanonicalPath());
			continue;
		    }
                    if (tempfile.exists()) {
                        // The zip must go first because File.delete removes a directory only when
                        // it is empty; any other leftover file keeps the folder in place.
                        tempfile.delete();
                    }
                    tempDirectory.delete();
                }
                // Example: a backup folder segment APM_backupzip_x maps to the log folder
                // backupLogs/backup_log_x.
                logDir = new File(logsDir + File.separator + (fileName.replace("APM_backupzip", "backup_log")));
                if (logDir.exists()) {
                    deleteFileorFolder(logDir.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            deletedFiles.add(file);
        }
        return deletedFiles;
    }

    public void deleteBackupsInDB(List<String> files) {
        PreparedStatement ps = null;
        try {
            // One placeholder is bound per name in list order, starting at index 1.
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_DBBackupDetails where BACKUPNAME "+DBQueryUtil.getInPreparedStmt(files.size()));
            for (int i = 0; i < files.size(); i++) { // No I18N
                ps.setString(i+1, files.get(i));
            }
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns one more than the largest value of columnName, filtered by criteria when it is not
     * null. An empty table yields 1, because MAX returns SQL NULL and getInt reads it as 0. A
     * query failure also returns 1.
     */
    public int getIncrementedID(String columnName, String tableName, String criteria) {
        int tableid = 1;
        ResultSet rs = null;
        try {
            String query = "select max(" + columnName + ") as tableid from " + tableName;
            if (criteria != null) {
                query = query + " where " + criteria;
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                tableid = rs.getInt("tableid") + 1;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return tableid;
    }

    /**
     * Rewrites the current AMServer.properties, taking the value of am.db.port (and, unless this is a
     * config file update, am.server.type and am.edition.type) from the extracted AMServer.properties copy,
     * and then deletes that copy.
     *@param tempPath Path of the extracted AMServer.properties copy.
     *@param isConfigUnzip Whether the process is a config file update rather than a restore.
     */
    public void updateAMServerProperties(String tempPath, boolean isConfigUnzip) {
        // Keys come only from the live file, so keys present only in the extracted copy are
        // dropped. A replaced key missing from the copy yields null, which the concatenation
        // writes as the text null.
        StringBuffer filecontent = new StringBuffer();
        Properties props = new Properties();
        Properties originalProps = new Properties();
        BufferedWriter writeToFile = null;
        FileInputStream fiStream = null;;
        try {
            File tempFile = AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER, tempPath, true);
            fiStream = new FileInputStream(tempFile);
            props.load(fiStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(fiStream != null) {
                    fiStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            fiStream = new FileInputStream(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator +
                    "conf" + File.separator + "AMServer.properties");
            originalProps.load(fiStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(fiStream != null) {
                    fiStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Entries are written as plain key=value lines in Properties key order. Values are not
        // escaped as Properties.store would escape them, and the live file's comments are not
        // carried over.
        Iterator it = originalProps.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = originalProps.getProperty(key);
            if (key.equals("am.db.port")) {
                value = props.getProperty("am.db.port");
            } else if (key.equals("am.server.type") && !isConfigUnzip) {
                value = props.getProperty("am.server.type");
            } else if (key.equals("am.edition.type") && !isConfigUnzip) {
                value = props.getProperty("am.edition.type");
            }
            filecontent.append(key + "=" + value + "\n");
        }
        try {
            writeToFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(System.getProperty("webnms.rootdir") +
                    File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties")));
            try {
                writeToFile.write(filecontent.toString());
                // The extracted copy is deleted only after the write call returns without an
                // IOException.
                deleteFileorFolder(tempPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (writeToFile != null) {
                    writeToFile.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the table holds at least one row. LIMIT 1 stops the scan at the first row.
     * Any query failure returns false, so such a table is kept by getTablesList only if its name
     * starts with am_args_.
     */
    private boolean hasTupleInTable(String tableName, CustomDBConnectionUtil dbConn) {
        String query = "SELECT * FROM " + tableName + " LIMIT 1";
        ResultSet rs = null;
        try {
            rs = dbConn.executeQueryStmt(query);
            if(rs.next()) {
                return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            CustomDBConnectionUtil.closeResultSet(rs);
        }
        return false;
    }
}
