package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>
 * Handler for file removal action. The files listed in the "Remove" property sets
 * are moved from one directory to another.
 * </p>
 */
public class FileRemovalHandler
    extends
      AbstractConfChanges {

  /**
   * <p>
   * Moves the files listed for removal from the product directory to the rollback
   * directory.
   * </p>
   * 
   * @param confNode a parsed node representation of the core attributes.
   * 
   * @param productHome not used by this handler.
   * 
   * @param prodDir the root directory of the product. Files to be moved are
   *          collected in relation to this directory.
   * 
   * @param rollbackDir the moved files are stored in <code>rollbackDir</code> in
   *          relation to prodDir.
   * 
   * @throws ConfUpgradeException
   *           declared for the handler contract.
   * 
   * @return boolean always <b>true</b>.
   */
  public boolean updateChanges(ConfNode confNode, File productHome, File prodDir,
      File rollbackDir) throws ConfUpgradeException {
    // Always returns true, and failures on individual files are only logged.
    setProperties(confNode, prodDir, rollbackDir);
    return true;
  }
  
  /**
   * Reads the nodes and moves the listed files to the backup directory
   * @param confNode - The node with the list of files to be moved
   * @param prodDir The directory the files are taken from, in relation to
   *          their path.
   * @param rollbackDir The directory the files are moved to, in relation to
   *          their path.
   */
  private void setProperties(ConfNode confNode, File prodDir,
      File rollbackDir) {

    //Taking all the update nodes
    Enumeration updateNodes = confNode.getAllUpdateNodes().elements();

    //Traverse thru the update node property set
    while(updateNodes.hasMoreElements()) {
      ConfUpdateNode confUpdateNode = (ConfUpdateNode)updateNodes.nextElement();

      //Taking all the property set
      Enumeration propSets = confUpdateNode.getAllPropertySet().elements();
      while(propSets.hasMoreElements()){
        PropertySet propSet = (PropertySet)propSets.nextElement();

        //Only the "Remove" property sets are handled
        if(propSet.getAttribute("name").equalsIgnoreCase("Remove")) {

          //Taking all the properties in this set
          Vector propVector = propSet.getAllProperties();
          for(int i=0; i<propVector.size(); i++){
            Property property = (Property)propVector.elementAt(i);
            Hashtable propHash = new Hashtable();
            String name = (String)property.getAttributeList().get("name");
            String path = (String)property.getAttributeList().get("path");
            String type = (String)property.getAttributeList().get("type");

            propHash.put("name", name);
            propHash.put("path", path);
            propHash.put("type", type);

            copyFiles(prodDir, rollbackDir, propHash);
          }
        }
      }
    }
  }

  /**
   * Always reports that no node was updated.
   */
  public boolean isNodeUpdated(){
    return false;
  }

  /**
   * The actual method which moves the old file to its respective backup directory
   * @param prodDir The product directory from where the file has to be deleted
   * @param rollbackDir The backup directory where the file has to be copied
   * @param propHash - The information about the file
   * name - Name of the file without the extension
   * type - Type of the file to be deleted ex: jar, class, script, doc, etc
   * path - path from the product home to the folder where the file is present
   */
  private void copyFiles(File prodDir, File rollbackDir, Hashtable propHash){
    try {
      String name = (String)propHash.get("name");
      String path = (String)propHash.get("path");
      String type = (String)propHash.get("type");

      // Tokenizing drops empty segments, so "lib//x/" becomes rollbackDir/lib/x.
      StringTokenizer token = new StringTokenizer(path, File.separator);
      String dirPath = rollbackDir.getCanonicalPath();
      //Creating the backup directory to store the files
      int tLength = token.countTokens();
      for(int j=0; j<tLength; j++){
        String inc = token.nextToken();
        dirPath = dirPath+File.separator+inc;
      }

      File file = new File(dirPath);
      if(!file.exists()){
        file.mkdirs();
      }
      String newName = null;      
      // For a "script" type, the extension depends on the running OS: ".bat" on Windows and ".sh"
      // elsewhere. Reverting therefore has to run on the same OS family.
      if(!type.equalsIgnoreCase("script")) {
        newName = name+"."+type;
      } else{
        //If the file is script then check the OS and append proper extension
        if((System.getProperty("os.name").toLowerCase()).indexOf("windows") != -1){
          newName = name+".bat";
        } else{
          newName = name+".sh";
        }
      }
      String fullPath = prodDir.getCanonicalPath()+File.separator+path+File.separator+newName;

      String newPath = file.getCanonicalPath()+File.separator+newName;

      // A file that already exists at the target is treated as backed up and left untouched. Its
      // source is then not moved.
      if(needToUpdate(newPath,rollbackDir)){
        System.out.println(" [ File Backup Process ] :: The file [ "+fullPath+" ] is already backedup.");
        return;
      }
      
    	  String fullPathCompat =    new File(fullPath).getCanonicalPath();    		 	
    	  String oldPathFavored =    new File(newPath).getCanonicalPath();    		   	  
    	
      //Copying the file to the backup location
      if(!new File(fullPathCompat).exists()) {
    	  return;
      } else if(!new File(oldPathFavored).exists()) {
        File f = new File(oldPathFavored).getParentFile();
        if(!f.exists()){
          f.mkdirs();
        }
        // The file is copied first and deleted afterwards, which amounts to a move.
        ConfUtils.copyFile(fullPathCompat, oldPathFavored);
        ConfUtils.deleteFile(fullPathCompat, oldPathFavored);
      }      
    } catch(FileNotFoundException fe){
      System.err.println("[ File Backup Process ] :: "+fe.getMessage());
    } catch(IOException ie) {
      System.err.println("[ File Backup Process ] :: "+ie.getMessage());
    } catch(Exception e){
      System.err.println("[ File Backup Process ] :: "+e.getMessage());
    }
  }
  
  /**
   * Returns true when the target file already exists. The backUpDir argument is not read.
   */
  private boolean needToUpdate(String fileName, File backUpDir) {
  File file = new File(fileName);
  if (file.exists()) {
    return true;
  }
  return false;
}

  /**
   * Moves the files listed for removal back from the rollback directory
   * into the product directory.
   * 
   * @param confNode
   *          a parsed node representation of the core attributes.
   * @param patchHome
   *          not used by this handler.
   * @param prodDir
   *          the root directory of the product, where the files are restored.
   * @param rollbackDir
   *          the directory the files were backed up to.
   * @throws ConfUpgradeException
   *           declared for the handler contract.
   */
  public void revertChanges(ConfNode confNode, File patchHome, File prodDir,
      File rollbackDir) throws ConfUpgradeException {

    try {
      // The directories are swapped so that the same move logic carries files from the rollback
      // directory back into the product directory.
      setProperties(confNode, rollbackDir, prodDir);
    } catch (Exception e) {
      System.err.println("[ File Backup Process ] :: " + e.getMessage());
    }
  }
}
