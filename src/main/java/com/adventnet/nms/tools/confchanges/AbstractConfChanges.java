package com.adventnet.nms.tools.confchanges;

import java.io.File;

/**
 * <code> AbstractConfChanges </code> does the specified configuration changes. 
 */
 
 
 public abstract class AbstractConfChanges
 {
    /**
    * Return true if there are some configuration changes.
    */
    public abstract boolean updateChanges(ConfNode node,File installDir,File packagesLib ,File backupDir) throws ConfUpgradeException;

    /**
    * Return true if there is some modification in conf file else returns false.
    */

    public abstract  boolean isNodeUpdated();


    /**
     * Restores the file named by the node's path and name attributes from its copy under
     * backupDir, then deletes that copy. With no backup copy present, nothing is restored and no
     * exception is raised.
     */
    public void revertChanges(ConfNode node,File installDir ,File packagesLib,File backupDir) throws ConfUpgradeException
    {

        String path = node.getAttribute("path");
        String name = node.getAttribute("name");

        String tempName = path + File.separator +name;

        String backupDirStr = backupDir.toString() ;
        String backupName = backupDirStr + File.separator +tempName;


        String destFileStr = installDir + File.separator + tempName;

        File destParentDir = new File(installDir + File.separator + path);

        File backupFile =new File(backupName);

        // The destination folder is created before the backup check, so it exists afterwards even
        // when there is nothing to restore.
        if( ! destParentDir.exists())
          {
              destParentDir.mkdirs();
          }

        if( ! backupFile.exists())
          {
              return;
          }
        try
        {
           ConfUtils.copyFile(backupName,destFileStr);

        }
        catch(Exception  ex)
        {
            throw new ConfUpgradeException(ex.getMessage());
        }
        // Runs only after a successful copy, so a failed restore leaves the backup in place for
        // another try.
        backupFile.delete();

    }  // for revertChanges

 }
