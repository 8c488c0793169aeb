package com.me.apm.cmdb.cisync.relationship;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class RelationshipSyncUtil {

    /**
     * This method is used to get all resource ids which are synced to CMDB.
     * @return set of resource ids which are synced to CMDB
     */
    public static Set<Long> getResourceIdsForRelationshipSync(){
        Set<Long> resourceIds = new HashSet<>();
        ResultSet rs=null;
        try {
            // With ServiceNow configured a resource counts as synced once it has a non-empty
            // SYSID; otherwise a positive CIID is required.
            String query = ServiceNowIntegConfig.getInstance().isServiceNowConfigured()?
                    "SELECT RESOURCEID FROM AM_CMDB_CI WHERE SYSID IS NOT NULL AND SYSID <> ''"
                    : "SELECT RESOURCEID FROM AM_CMDB_CI WHERE CIID > 0";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()) {
                resourceIds.add(rs.getLong("RESOURCEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return resourceIds;
    }

    /**
     * This method is used to create json file for input data.
     * @param path path of json file
     * @param inputData input data to be written in json file
     */
    public static void createJSONFile(String path, JSONObject inputData){
        File file = new File(path);
        try{
            // Returns false without error if the file already exists; the FileWriter below then
            // overwrites its contents.
            file.createNewFile();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try(FileWriter fileWriter = new FileWriter(file)){
            fileWriter.write(inputData.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method writes the given data to the files_list.txt file in the directory, creating it if needed.
     * @param directory directory path
     * @param data data to be written in files_list.txt file
     */
    public static void updateFileList(String directory, String data){
        String filePath = directory + File.separator + "files_list.txt";
        File file = new File(filePath);
        try{
            if(!file.exists()) {
                file.createNewFile();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // FileWriter without append replaces the whole list each call rather than adding to it.
        try(FileWriter fileWriter = new FileWriter(file)){
            fileWriter.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method zips all files present in the data folder and then cleans the data folder.
     * @param zipDirectory directory path where zip file will be created
     * @param zipName name of the zip file
     * @param dataDirectory directory path where json files are present
     * @return zip file, or null if there were no files or an error occurred
     */
    public static File zipJsonFiles(String zipDirectory, String zipName, String dataDirectory){
        File zipFileDirectory = new File(zipDirectory);
        if(!zipFileDirectory.exists()){
            zipFileDirectory.mkdirs();
        }
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("dd_HH_mm_ss_SSSS");
        String timestamp = formatter.format(date);
        long threadId = Thread.currentThread().getId();
        // Day, time to the millisecond and the thread id make the name unique across threads and
        // across calls within the same month, e.g. "rel_05_14_03_22_0041_17.zip".
        File zip = new File(zipDirectory + File.separator + zipName + "_" + timestamp + "_" + threadId + ".zip");
        try{
            if(!zip.exists()) {
                zip.createNewFile();
            }
        }catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        boolean zipped = false;
        try(ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zip))){
            File[] files = new File(dataDirectory).listFiles();
            int filesCount = 0;
            if(files != null){
                filesCount = files.length;
            }
            AMLog.logCiSync("SDPODRelationshipSyncHandler.zipJsonFiles() | Number of files created: " + filesCount + " | Current zip file : " + zip.getAbsolutePath());
            if(filesCount == 0){
                // The zip file was already created above, so an empty, unfinished zip stays in the
                // zip directory when there are no files.
                return null;
            }
            // Each file becomes a flat entry named by its file name only; subfolders are not
            // walked, and a subdirectory here makes readAllBytes fail and the whole zip is
            // discarded.
            for(File file: files){
                zipOut.putNextEntry(new ZipEntry(file.getName()));
                // Reads the whole file into memory, so very large JSON files raise memory use per
                // entry.
                byte[] bytes = Files.readAllBytes(Paths.get(file.getAbsolutePath()));
                zipOut.write(bytes, 0, bytes.length);
                zipOut.closeEntry();
            }
            zipped = true;
            return zip;
        }catch (Exception e){
            e.printStackTrace();
            AMLog.logCiSync("SDPODRelationshipSyncHandler.zipJsonFiles() | Exception occurred while creating ZIP file | Exception: " + e.getMessage());
            zipped = false;
            return null;
        }finally {
            try {
                // The data folder is emptied only once every file has been written to the zip.
                if(zipped) {
                    FileUtils.cleanDirectory(new File(dataDirectory));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void removeJobIdFromFile(String filePath, long jobIdToRemove) {
        File file = new File(filePath);
        if(!file.exists()) return;
        try {
            List<String> updatedLines = Files.readAllLines(file.toPath()).stream()
                    .map(String::trim)
                    .filter(line -> !line.isEmpty() && !line.equals(String.valueOf(jobIdToRemove))) // Remove target line
                    .collect(Collectors.toList());
            // Rewrites the file with trimmed, non-empty lines only, so blank lines and surrounding
            // spaces are dropped too, not just the matching id; a missing file is left as is.
            Files.write(file.toPath(), updatedLines, StandardOpenOption.TRUNCATE_EXISTING);
        }catch(Exception e){
            e.printStackTrace();
            AMLog.logCiSync("SDPODRelationshipSyncHandler.removeJobIdFromFile() | Exception while removing job id from file: " + e.getMessage());
        }
    }
}
