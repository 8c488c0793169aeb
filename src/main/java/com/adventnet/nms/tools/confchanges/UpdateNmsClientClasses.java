/*
 * Removes one package subtree from the client classes jar in the home directory's classes folder
 * by unpacking the jar, deleting that subtree and repacking it. updateChanges stores the home and
 * backup directories in fields, backs the jar up if no backup exists yet, and then runs the
 * extract, delete, repack and copy sequence through deleteFileInJar. Repacking shares instance
 * state across calls that must run in order: intializeZipper opens zipEngine and fixes the prefix
 * length, makeFileList fills fileList with relative entry names, startZipping writes those entries
 * and stopZipping closes the stream. All scratch work happens under home/patchtemp, which is
 * deleted at the end.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.apiutils.FileUtility;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

public class UpdateNmsClientClasses implements ConfChanges  {
    private String home = null;
    private File bkupDir = null;
   /**
    * Copy buffer size in bytes (10240) used when extracting entries.
    */
   final int BUFFER = 10 * 1024;
   private JarOutputStream zipEngine; // the zip engine to use
   private String zipFileName;
   /**
    * Number of leading characters to cut from an absolute path under patchtemp/jarupdate to get
    * its entry name; set by intializeZipper.
    */
   private int lengthCurrentDirectoryPath; 
   private int countOfAddFiles = 1; 
   private String dirToZip;
   /**
    * Relative entry names with forward slashes, filled by makeFileList and read by startZipping.
    */
   private Vector fileList ;
  
    /**
     * Returns false when an exception escapes; a failed extraction, entry write or copy ends the
     * update that way.
     */
    public boolean updateChanges(XMLNode xmlNode,String homeDir, File backUpDir) {
        try {
            home = homeDir;
            bkupDir = backUpDir;
            updateClientClasses();
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    private void  updateClientClasses() throws Exception 
    {
        String fileName = File.separator + "classes"+ File.separator + "NmsClientClasses.jar";
        String updationPath = home + fileName;
        File file = new File(updationPath);
        // When the jar is absent, nothing is backed up or changed, and updateChanges still returns
        // true.
        if( (file != null) && (file.exists()))
        {
            File backupFile = new File(bkupDir.getAbsolutePath()+ fileName);
            // The backup is made only when none exists yet, so a rerun keeps the copy taken before
            // the first update rather than replacing it with an already stripped jar.
            if ((backupFile!=null)&&(!backupFile.exists()))
            {
                // The backup directory may not yet contain a classes folder, so the parents are
                // created before the copy.
                FileUtility.createParentDirsIfNeeded(backupFile); 
                FileUtility.copyFile(updationPath, backupFile.getAbsolutePath());
           
            }
            startUpdating(updationPath);
        }
    
  }
   
    /**
     * Opens zipEngine on home/patchtemp/<jar base name> and sets the prefix length. Example: for
     * zipDirName /opt/nms the prefix /opt/nms/patchtemp/jarupdate is 28 characters long, so the
     * length becomes 29 to also drop the separator that follows. A failure to open is only
     * printed.
     */
    void intializeZipper(String zipFileName, String zipDirName){
    fileList = new Vector();
    this.dirToZip=zipDirName;
    String sub1 = File.separator + "patchtemp" +File.separator+ "jarupdate" ;
    lengthCurrentDirectoryPath = (zipDirName+sub1).length()+1;
    try	
    {
            this.zipFileName=zipFileName;
            // A path ending in .jar is cut to its last component so that the output lands directly
            // in patchtemp; this.zipFileName keeps the value as it was passed.
            if(zipFileName.endsWith(".jar")){
                zipFileName=zipFileName.substring(zipFileName.lastIndexOf(File.separator)+1);
            }
            zipEngine = new JarOutputStream(new FileOutputStream(this.dirToZip+File.separator+"patchtemp"+File.separator+zipFileName));
    }
    catch(Exception e)
    {
            System.out.println("From the Zipper constructor"+e);
    }
}
/**
 * Writes the fileList entries in list order. On the first failure the stream is closed and the
 * error is rethrown unchecked, which ends the update with false.
 */
void startZipping(){
    try {		
       for(int i=0;i<fileList.size();i++)  //this loop is for each entry in the Vectors of file name
       {
           String zipFileString=(String)fileList.elementAt(i);
           zipTheEntry(zipFileString); //zip each listed file
       }   
    }catch(Exception e) {
            System.out.println("from start Zipping :"+e);
            stopZipping();
            throw new RuntimeException(e);
   }
 
}

   /**
    * Walks dirName depth first and records each regular file. A directory adds no entry of its
    * own, so empty directories do not reach the new jar. A failure in one child is printed and the
    * walk continues.
    */
   void makeFileList(String dirName){
    File directoryContents=new File(dirName);
    if(directoryContents.isDirectory()){
        String[] filesInDir=directoryContents.list();
        for(int j=0;j<filesInDir.length;j++){
                try{
                        String anyNodeName1=dirName+File.separator+filesInDir[j];
                        makeFileList(anyNodeName1);
                }catch(Exception e){
                        System.out.println("From Zipper makeFileList()  :"+e);
                }	
         }
    }
    else{
            countOfAddFiles++;
            String anyNodeName=dirName;
            // Example: /opt/nms/patchtemp/jarupdate/com/a/B.class with a prefix length of 29 gives
            // com/a/B.class.
            anyNodeName = anyNodeName.substring(lengthCurrentDirectoryPath,anyNodeName.length());
            // A file whose path equals the working directory joined with zipFileName is not
            // listed.
            if(!dirName.equals(System.getProperty("user.dir")+File.separator+zipFileName)){
                // Zip entry names use forward slashes, so Windows separators are converted.
                anyNodeName = anyNodeName.replace('\\','/');
                //use forward slashes in the relative entry name
                fileList.addElement(anyNodeName);	
            }
    }
}

	  //this method can be called for each zip entry

  protected void zipTheEntry(String fileName)
  {
    // Reads the file from the jarupdate tree and stores it as a new entry under its relative name.
    // Any failure is printed and rethrown unchecked, and startZipping then closes the stream.
    try{      
            int cnt;
            int buffersize = 2048; //we are taking a buffer of size 2048 bytes
            byte data[] = new byte[buffersize];
            
            // for reading the stream from the directory
            FileInputStream filedirin       = null;
            BufferedInputStream bin         = null;
            
            filedirin = new FileInputStream(this.dirToZip+File.separator+"patchtemp"+File.separator+"jarupdate"+ File.separator + fileName);

            bin=new BufferedInputStream(filedirin, buffersize);
            ZipEntry zipEntryFile = new ZipEntry(fileName);
          zipEngine.putNextEntry(zipEntryFile);
          //write the entry to the zip engine object
        while((cnt = bin.read(data, 0, buffersize)) != -1)
              zipEngine.write(data, 0, cnt);

          // Each entry must be closed before the next putNextEntry so that its data is complete.
          zipEngine.closeEntry();
          bin.close();
      }
      catch(Exception e){
            System.out.println("From the zipTheEntry : "+e);
          e.printStackTrace();
          throw new RuntimeException(e);
      }

  }   
   
   //called to flush and close the zip engine
   void stopZipping()
   {
      
      // Closing writes the zip central directory, and the jar cannot be read without it. Because
      // the field is then set to null, a second call fails inside the try and the error is only
      // printed.
      try{
         zipEngine.close();
         zipEngine=null;
      }catch(Exception e) {
         System.out.println("From stopZipping"+e);
      }
   }

    
    private void startUpdating(String zipFilepath) {
    String tagNamevalue = "test";
    deleteFileInJar(home,zipFilepath,tagNamevalue);
}

/**
 * Order matters: unpack, delete the tl1 package, repack, copy over the original jar, then remove
 * patchtemp. A failed extraction, entry write or copy stops the update and is reported to the
 * caller.
 */
private void deleteFileInJar(String homeDir, String zipFilename, String tagName) {
    // Only the last directory level is made here; inflateJarFile creates any missing parents of
    // each extracted file.
    String jarupdateDirName=homeDir+File.separator+"patchtemp"+File.separator+"jarupdate";
    File jarupdateFile = new File(jarupdateDirName);
    jarupdateFile.mkdir();
    inflateJarFile(zipFilename, jarupdateDirName);
    
    // The tl1 package subtree is removed from the extracted classes. If the directory is absent,
    // deleteFiles does nothing.
    String deletefileName = jarupdateDirName+File.separator+"com"+File.separator+"adventnet"+File.separator+"nms"+File.separator+"studio"+File.separator+"typecfgtr"+File.separator+"tl1";
    deleteFiles(deletefileName);
    jarUpdatedJar(homeDir,zipFilename,jarupdateDirName);
    copyUpdatedJarFile(homeDir,"NmsClientClasses.jar", zipFilename);
    deleteFiles(homeDir+File.separator+"patchtemp");
    
}

/**
 * Builds the new jar from nodeDirName into home/patchtemp and then deletes the extracted tree, so
 * that only the new jar is left for copyUpdatedJarFile. The zip calls share fileList, zipEngine
 * and the prefix length, so their order matters.
 */
private void jarUpdatedJar(String homeDir,String zipFilePath,String nodeDirName) {
    new File( homeDir+File.separator+"patchtemp"+File.separator+zipFilePath).delete();
    intializeZipper(zipFilePath,homeDir);
    makeFileList(nodeDirName);
    startZipping(); //starting zip with the name of the File to be zipped in Vector
    stopZipping();
    deleteFiles(nodeDirName);
    new File(nodeDirName).delete();
}


/**
 * Extracts every file entry under rootDir using native paths. Directory entries are skipped
 * because createAllSubDirectories makes the parents of each file. A failure on any entry closes
 * the jar and is rethrown unchecked, so extraction stops at the first error.
 */
private void inflateJarFile(String zipFilePath, String rootDir)
{
    try{
    JarFile jarFile = new JarFile( zipFilePath );
    InputStream is=null;
    for( Enumeration entries = jarFile.entries(); entries.hasMoreElements(); ) {
        try{
            ZipEntry entry = (ZipEntry)entries.nextElement();
            if( entry.isDirectory() ) {
                continue;
            } 
            String name = entry.getName( );
            int size = 0;
            String sub = "";
            // Entry names normally use '/', so on Windows they become backslash paths, and on Unix
            // any backslashes become '/'.
            if (File.separator.equals("/")) {
                sub = name.replace('\\', '/');
            } else {
                sub = name.replace('/', '\\');
            }
            createAllSubDirectories(rootDir + File.separator + sub);
            is = jarFile.getInputStream( entry );
            FileOutputStream fos = new FileOutputStream( new File(rootDir+File.separator+sub ));
            byte[] buf = new byte[BUFFER];
            BufferedInputStream in = new BufferedInputStream(is, BUFFER);
            while( (size = in.read( buf, 0, BUFFER ) ) != -1  )
                    fos.write( buf, 0, size );    	
            fos.close( );
            is.close();
            in.close();
        }
        catch(Exception e) {
            jarFile.close();
            throw new RuntimeException(e);
        }
    }
    jarFile.close();
    }catch(Exception e) {
        System.out.println("Exception from jarUpdater");
        e.printStackTrace();
        throw new RuntimeException(e);
    }

}


/**
 * Replaces the other platform's separator with File.separatorChar: on Unix a\b becomes a/b, and on
 * Windows a/b becomes a\b. A null input gives null.
 */
public static String convertfilenameToOsFilename( String  fileName  ) {
        char fileSeparator = File.separatorChar;
        String convertedFilename = null;
        if( fileName == null ) {
            return null;
        }
        char replaceBy = '/';
        if( fileSeparator == '/'  ) {
            replaceBy = '\\';
        }
        convertedFilename = fileName.replace( replaceBy, fileSeparator );
        return convertedFilename;

    }
//This method is used to create the sub directories at the given path

   public static void      createAllSubDirectories(String path) {
        // Creates every directory above the last path element but not the element itself, so a
        // file path can be passed. Example: for root/com/a/B.class the recursion reaches root,
        // then creates root, root/com and root/com/a in that order, leaving B.class for the caller
        // to write. A path with no separator is created as a directory.
        path = convertfilenameToOsFilename( path );
        File  f = new File( path );
        if(  ( path.indexOf("/") == -1  ) && ( path.indexOf("\\") == -1 )) {
            if( !f.exists() ) {
                File dir = new File( path );
                dir.mkdir();
            }
        } else {

            if( !f.exists() )  {
                String previousDir= "";
                if(path.indexOf("/") != -1) {
                    previousDir = path.substring(0,path.lastIndexOf("/")); 
                }else {
                    previousDir = path.substring(0,path.lastIndexOf("\\")); 
                }
                createAllSubDirectories( previousDir );
                File dir = new File( previousDir );
                dir.mkdir();
            } 

        }

    }

/**
 * Deletes a file or a whole tree depth first, because File.delete removes only empty directories.
 * An error on one child is printed and the remaining children are still tried. A missing path is
 * simply left alone.
 */
private void deleteFiles(String deleteFileName){

    File directoryContents=new File(deleteFileName);
    if(directoryContents.isDirectory())
    {
            String[] filesInDir=directoryContents.list();
            for(int i=0;i<filesInDir.length;i++){
                    try{
                            deleteFiles(deleteFileName+java.io.File.separator+filesInDir[i]);
                    }catch(Exception e)		{
                            System.out.println("From Zipper deletefiles :"+e);
                    }
            }
            directoryContents.delete();
    }
    else
    {	
            directoryContents.delete();
    }
}

/**
 * Copies home/patchtemp/<sourceFile> over jarFilePath. A sourceFile ending in .jar is first cut to
 * its last component using the native separator. A bare name, such as the one deleteFileInJar
 * passes, stays whole because lastIndexOf returns -1 and substring(0) keeps every character.
 * Failures are rethrown unchecked.
 */
public void copyUpdatedJarFile(String homeDir,String sourceFile, String jarFilePath){
    int cnt;
    int BUFFER1 =10*1024;
    try {
        if(sourceFile.endsWith(".jar")){
                if (File.separator.equals("/")) {                               
                        sourceFile = sourceFile.substring(sourceFile.lastIndexOf('/') + 1);             
                } else {                                                           
                        sourceFile = sourceFile.substring(sourceFile.lastIndexOf('\\') + 1);
                }                  
        }        
        FileInputStream filein = new FileInputStream(homeDir+File.separator+"patchtemp"+ File.separator + sourceFile);
        FileOutputStream fout =new FileOutputStream(jarFilePath);
        byte data[] = new byte[BUFFER1];
        BufferedInputStream bin = new BufferedInputStream(filein, BUFFER1);
        while((cnt = bin.read(data, 0, BUFFER1)) != -1){
              fout.write(data, 0, cnt);
        }
         filein.close();
         fout.flush();
         fout.close();
         bin.close();
    }catch(Exception e) 	{
        System.out.println("Exception from copyUpdatedJarFile :"+e);
        throw new RuntimeException(e);
    }
     
} 

    /**
     * Runs the update against the working directory with a fixed backup folder; updateChanges does
     * not read the XML node argument.
     */
    public static void main(String args[]) throws Exception
    {
        UpdateNmsClientClasses updateJar = new UpdateNmsClientClasses();
        updateJar.updateChanges( (XMLNode)null, System.getProperty("user.dir"), new File("c:/backup"));
    }
}
