package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Vector;

/**
 * Moves the README.txt files under the examples and default_impl directories
 * into the backup directory.
 *
 */
public class RemoveReadme implements ConfChanges {
    
    Vector readme = new Vector(0);
    
    public boolean updateChanges(XMLNode node, String appDir, File backupFileDir) {
        // Both trees are searched recursively; a missing directory yields null from listFiles and
        // is skipped.
        getReadmeFiles(new File(appDir+File.separator+"examples"));
        getReadmeFiles(new File(appDir+File.separator+"default_impl"));
        takeBackup(backupFileDir,appDir);
        deleteOrgFile();
        return true;
    }

    /**
     * method to get the README.txt files from particular directory
     * @param srcDir
     */
    private void getReadmeFiles(File srcDir){

        File[] files = srcDir.listFiles();
        if(files == null){
            return;
        }
        
        for(int i = 0; i < files.length; i++){
            if(files[i].isDirectory()){
                getReadmeFiles(files[i]);
            }else if(files[i].isFile() && (files[i].getName().trim().equals("README.txt"))){
                readme.addElement(files[i].toString());
            }
        }      
    }
    
    /**
     * method to make backup of README.txt files
     * @param backupFileDir
     * @param srcDir
     */
    private void takeBackup(File backupFileDir,String srcDir){
        
        if(!backupFileDir.exists()){
            backupFileDir.mkdirs();
        }
        for(int i=0 ; i<readme.size();i++){
            String orgFilePath = (String)readme.elementAt(i);
            String relativePath = getRelativePath(orgFilePath,srcDir);
            File orgFile = new File(orgFilePath);
            String fileName = orgFile.getName();
            // The backup keeps the path relative to appDir, so files of the same name in different
            // directories do not collide.
            File newFile = new File(backupFileDir+File.separator+relativePath);
            if(!newFile.getParentFile().exists()){
                newFile.getParentFile().mkdirs();
            }
            NarUtils.copyFile(orgFile,newFile);
        }
    }
    
    /**
     * method to get the relative path after excluding the source path 
     * eg:if srcDir is d/inputdir and AbsolutePath is d/inputdir/a/README.txt than it returns the relative Path=a/README.txt 
     * @param AbsolutePath
     * @param srcDir
     * @return
     */
    private String getRelativePath(String AbsolutePath,String srcDir){
        String relPath = "";
        if(AbsolutePath.indexOf(srcDir)!=-1){
            // The +1 skips the separator after srcDir. With srcDir "d/inputdir" and
            // "d/inputdir/a/README.txt" the result is "a/README.txt".
            relPath = AbsolutePath.substring(AbsolutePath.indexOf(srcDir)+srcDir.length()+1,AbsolutePath.length());
        }
        return relPath;
    }
    
    /**
     * method to delete the README.txt file after making backup
     */
    private void deleteOrgFile(){
        for(int i =0;i<readme.size();i++){
            File  fileToDelete = new File((String)readme.elementAt(i));
            if(fileToDelete.exists()){
                // Deletion runs after all backups, but a failed copy does not stop it.
                fileToDelete.delete();
            }
        }
    }

    public static void main(String[] args){
        // args[0] is the application directory, and the backup goes to its "backup" subdirectory.
        new RemoveReadme().updateChanges(new XMLNode(),args[0],new File(args[0]+File.separator+"backup"));
    }
}
