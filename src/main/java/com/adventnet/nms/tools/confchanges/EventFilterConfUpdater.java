package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * Handles conf changes to event.filters.
 * 
 */
public class EventFilterConfUpdater implements ConfChanges {

  /**
   * Updates the conf file with the changes provided through the XMLNode.
   * @param node The node containing the change list for the conf file.
   * @param serverHome The folder whose conf directory holds the event.filters file to update
   * @param confBackupPath The folder where the old conf files needs to be backed-up
   *                       - File object which denotes the location
   */
  public boolean updateChanges(XMLNode node, String serverHome, File confBackupPath) {
    System.out.println(" ********* Started to Update Event Filters ===");

    // Original event filters 
    String filePath = serverHome+File.separator+"conf"+File.separator+"event.filters";
    XMLNode eventFiltersXMLNode =new XMLDataReader(filePath,false).getRootNode();

    // list of event filter nodes to add to old event filters
    Vector eventFiltersToAdd = new Vector();
    // list of names of event filter to remove from the old events filters
    Vector eventFiltersToRemove = new Vector();

    // The file is backed up and rewritten only when checkForUpdate reports a needed addition or
    // removal.
    if (checkForUpdate(eventFiltersXMLNode,node,eventFiltersToAdd,eventFiltersToRemove)) {
      File backUpDir = new File(confBackupPath.toString()+File.separator+"conf");
      if (!backUpDir.exists()) {
        backUpDir.mkdirs();
      }
      
      // The backup must be taken before the file is rewritten so it holds the old contents.
      backupFile(serverHome,backUpDir.toString());
      // remove the event filters specified in eventFiltersToRemove
      Vector childs = eventFiltersXMLNode.getChildNodes();
      for (int childinc=0; childinc<childs.size(); childinc++) {
        XMLNode currentChild = (XMLNode)childs.elementAt(childinc);
        if (eventFiltersToRemove.contains(currentChild.getAttribute("name"))) {
          eventFiltersXMLNode.deleteChildNode(currentChild);
          childinc--; // the next filter has moved into this position
        }
      }

      // add the event filters specified in eventFiltersToAdd; a name still present after the
      // removals is not appended again.
      int addLen = eventFiltersToAdd.size();
      for (int inc=0; inc<addLen; inc++) {
        XMLNode toAdd = (XMLNode)eventFiltersToAdd.elementAt(inc);
        boolean present = false;
        for (int childinc=0; childinc<childs.size(); childinc++) {
          present |= toAdd.getAttribute("name").equals(((XMLNode)childs.elementAt(childinc)).getAttribute("name"));
        }
        if (!present) {
          eventFiltersXMLNode.addChildNode(toAdd);
        }
      }
      
      // the updated node is written to the file
      new XMLDataWriter(filePath,eventFiltersXMLNode);
      System.out.println("Updation completed successfully for event.filters");

      return true;
    }
    
    return true;
  }

  /**
   * Does a preliminary check to see whether an update is required or not.
   * Also compiles (populates) a list of changes required to be made to the exisiting event filter file..
   * @param eventFiltersXMLNode the node containing the event.filters information.
   * @param updateNode the node containing the change list for the conf file.
   * @param eventFiltersToAdd list to store the event filter nodes to be added to the exisiting file.
   * @param eventFiltersToRemove list to store the names of the event filter to be removed from the exisiting file.
   * @return <code>true</code> if an update is required, <code>false</code> otherwise.
   */
  private boolean checkForUpdate(XMLNode eventFiltersXMLNode, XMLNode updateNode,Vector eventFiltersToAdd, Vector eventFiltersToRemove) {
    boolean updationRequired = false;
    boolean addCheck = false;
    boolean removeCheck = false;

    String curName = null;
    String curAction = null;
    XMLNode eventFilterNode = null;
    String eventName = null;

    Vector childs = updateNode.getChildNodes();
    int childslen = childs.size();
    // Children missing either the action or the name attribute are skipped. Actions other than
    // "add" and "remove" are ignored.
    for (int inc=0; inc<childslen; inc++) {
      addCheck = false;
      removeCheck = false;

      eventFilterNode = (XMLNode)childs.elementAt(inc);
      curAction = (String)eventFilterNode.getAttribute("action");
      curName = (String) eventFilterNode.getAttribute("name");

      if ((curAction == null) || (curName == null)) {
        continue;
      }

      if (curAction.equals("add")) {
        // Verify whether the event filter is already there
        Vector eventTemp = eventFiltersXMLNode.getChildNodes();
        int templength = eventTemp.size();
        for (int tempinc=0; tempinc<templength; tempinc++) {
          eventName = (String)((XMLNode)eventTemp.elementAt(tempinc)).getAttribute("name");
          if (curName.equals(eventName)) {
            System.out.println(" FOUND EXISTING EVENT FILTER "+eventName+"");

            // Found it. No need to add the event filter to the exisiting one
            addCheck = true;
          }
        }
        if (!addCheck) { // Event Filter not found
          updationRequired = true;
        }
        // The filter is cloned with its action attribute removed, so the marker is not written
        // into event.filters.
        XMLNode copiedNode = (XMLNode) eventFilterNode.clone();
        copiedNode.removeAttribute("action");
        eventFiltersToAdd.addElement(copiedNode);
      } else if (curAction.equals("remove")) {
        // Verify whether event filter is there or not
        Vector eventTemp = eventFiltersXMLNode.getChildNodes();
        int templength = eventTemp.size();
        for (int tempinc=0; tempinc<templength; tempinc++) {
          eventName = (String)((XMLNode)eventTemp.elementAt(tempinc)).getAttribute("name");
          if (curName.equals(eventName)) {
            // Found it. Event Filter exists. So need to be removed
            eventFiltersToRemove.addElement(curName);
            removeCheck = true;
          }
        }

        if (removeCheck) {
          updationRequired = true;
        }
      }
    } // End for every child node

    return updationRequired;
  }

  /**
   * Copies serverHome/conf/event.filters into the backup directory, replacing any earlier copy. A
   * missing or unreadable source is skipped without notice.
   */
  private void backupFile(String backUpDir, String confBackUpPath) {
    
    FileInputStream input = null;
    FileOutputStream output = null;
    
    byte[] fileContents = null;
    

    String sourceFile = backUpDir+File.separator+"conf"+File.separator+"event.filters";       
    File sourceFileObj = new File(sourceFile);
    
    
    long fileLength = 0;
    
    if (sourceFileObj.exists() && sourceFileObj.canRead()) {
      fileLength = sourceFileObj.length();
    } else {
      return;
    }
    
    try {
      input = new FileInputStream(sourceFileObj);
      // The whole file is read into a single array sized from its length, and a single read call
      // fills it.
      fileContents = new byte[(int)fileLength];
      input.read(fileContents);
    } catch (Exception ex){
      System.err.println("Exception while reading event.filters file. "+ex.getMessage());
      return;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (Exception e) {
          System.err.println("Exception while closing event.filters file. "+e.getMessage());
        }
      }
    }
    
    try {
      File destFileObj = new File(confBackUpPath+File.separator+"event.filters");
      output = new FileOutputStream(destFileObj);
      output.write(fileContents);      
    } catch (Exception e){
      System.err.println("Exception while writing to backup event.filters file. "+e.getMessage());
      return;
    } finally {
      if (output != null) {
        try {
          output.close();
        } catch (Exception e) {
          System.err.println("Exception while closing backup event.filters file. "+e.getMessage());
        }
      }
    }
  }
}
