/*
 * Merges list icon entries into conf/listIcon.data under the service home. updateChanges reads the
 * file's root and offers each element child of every NODES_TO_ADD element under parentNode to
 * addNodeIfNotExist. It then sets the grown child list back on the root and hands the root to
 * XMLDataWriter for the same path. An entry is added only if no existing element has the same TYPE
 * attribute. The original file is copied to the backup directory just before the first addition,
 * so nothing is backed up when nothing is added.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class ListIconDataUpdater implements ConfChanges {

       /**
        * The same relative path is used under the service home and under the backup directory, so
        * the backup keeps the conf folder in its path.
        */
       String fileName = new String("conf" + File.separator + "listIcon.data");
       File backupDir;
       String nmsHome;
       /**
        * Cleared after the first backup and never reset, so one instance backs the file up at most
        * once, even across several updateChanges calls.
        */
       boolean firstTime = true;

       public boolean updateChanges(XMLNode parentNode, String nmsServiceHome, File backupDirectory) {
           // Kept in fields because addNodeIfNotExist, which triggers the backup, receives only
           // the list and the node.
           this.backupDir = backupDirectory;
           this.nmsHome=nmsServiceHome;
           try {
                   XMLNode listIcons = (new XMLDataReader("file:" + nmsServiceHome + File.separator + fileName)).getRootNode();
                   Vector existingList = listIcons.getChildNodes();

                   for( Enumeration e = parentNode.getChildNodes().elements(); e.hasMoreElements(); ) {
                       XMLNode nodesToAdd = (XMLNode) e.nextElement();
                       if ( nodesToAdd.getNodeType()!= XMLNode.ELEMENT )
                           continue;

                       if ( nodesToAdd.getNodeName().equals("NODES_TO_ADD") ) {
                           for ( Enumeration node= nodesToAdd.getChildNodes().elements(); node.hasMoreElements(); ) {
                               XMLNode currentNodeToAdd = (XMLNode)node.nextElement();
                               if ( currentNodeToAdd.getNodeType() !=XMLNode.ELEMENT )
                                   continue;
                               addNodeIfNotExist(existingList,currentNodeToAdd);
                            }
                       }
                   }

                   listIcons.setChildNodes(existingList);
                   new XMLDataWriter ( nmsServiceHome + File.separator + fileName , listIcons );
            }catch ( Exception e )
            {
                   // Any failure while reading, merging or writing ends the update with false.
                   System.out.println("Exception while getting the MBean class names from the conf file: " + e );
                   return false;
            }
           return true;
       }
  private void backUpTheFile(File backupDir, String fileName, String nmsServiceHome) {
         try {
                 if(!backupDir.exists()) {
                       backupDir.mkdirs();
                 }
                 File backupFile = new File( backupDir.toString() , fileName );
                 File conffile = new File ( nmsServiceHome + File.separator + fileName );
                 NarUtils.copyFile( conffile, backupFile );
               }catch ( Exception e ) {
               // A failed backup is only reported; the merge goes on without one.
               System.err.println( "Exception while taking the backup: " + e);
         }
   }
       private void addNodeIfNotExist( Vector parentNodes , XMLNode nodeToBeAddedIfNotExist )
       {
           // Entries added earlier in the same run are already in the list, so a second
           // NODES_TO_ADD entry with the same TYPE is skipped.
           int size = parentNodes.size();
           for ( int index=0; index<size; index++ ) {
                   XMLNode currentParentNode = (XMLNode)parentNodes.elementAt(index);
                   if ( currentParentNode.getNodeType() != XMLNode.ELEMENT  )
                       continue;
                   if ( (currentParentNode.getAttribute("TYPE")).equals(nodeToBeAddedIfNotExist.getAttribute("TYPE"))) {
                         return;
                    }
           }
           if ( firstTime ) {
             backUpTheFile(backupDir,fileName,nmsHome);
             firstTime = false;
           }
           parentNodes.addElement(nodeToBeAddedIfNotExist);
       }
}
