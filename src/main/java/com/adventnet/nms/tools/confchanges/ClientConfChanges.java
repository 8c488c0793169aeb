/*
 * Applies upgrade instructions to client configuration files under an installation directory,
 * where each instruction set is a CONF-FILE XMLNode whose name attribute selects the target file
 * and whose child elements say what to add, append, replace or insert. updateChanges is the entry
 * point: for XML targets it parses the file through readTheConfFile, which stores the reader in
 * the xmlReader field, then calls takeBackUp, which writes that reader's root node, so the read
 * must come before the backup and the backup before any edit. The helper methods then edit the
 * in-memory tree, and the file is rewritten only when a helper reports a change. toolbar.dtd is
 * handled as plain text by updateFile instead. revertChanges moves saved copies of
 * clientparameters.conf or NmsPanels.conf back, locating them through lastBackupDir, which
 * updateChanges records.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is 
 * responsible for updating the conf files required for a proper working of the
 * client.The updation is done like if any parameter is to be added to 
 * conf file it will add that attribute in to the file.There is a option to append 
 * the value to the already available value in a conf file. 
 * <br>Note : If any parameter available with the value we need to change
 *       that will be updated.
 */


public class ClientConfChanges implements ConfChanges{
     
    /**
     * Set to true by processAllLeafNodes when it rewrites an AppJavaOption value, and read by the
     * launcher_conf.txt branch to decide whether to write the file; nothing in this class ever
     * sets it back to false.
     */
    boolean changes = false;
    /**
     * The backupDir from the most recent updateChanges call, before "conf" is appended to it;
     * revertChanges looks under lastBackupDir/conf, which is where updateChanges writes the conf
     * backups, and falls back to conf/backup while this is still null.
     */
    File lastBackupDir = null;
    
    
    /**
     * Gets the XMLNode which contains the data related to
     * what is to be changed and also the path where the conf
     * file is located. A backup of the conf file is written into the
     * backup directory before it is changed.
     * @param confNode the node contains the data to be modified in conf file
     * @param nmsHouseDir the path of the root of the installation dir
     * @param backupDir the path to where the backup to be done
     */
    public boolean updateChanges(XMLNode confNode,String nmsHouseDir ,File backupDir){
        // Picks a branch by file name; returns false when the target file is missing or
        // unreadable, when an instruction has an empty KEY or VALUE, or when the node has no child
        // instructions, and returns true otherwise, including for a CONF-FILE whose name matches
        // none of the handled files.
        XMLNode confFile = null;
        boolean write = false;
        lastBackupDir = backupDir;
        // Makes sure the directory ends with a separator so plain concatenations such as
        // nmsHouseDir+"conf" build a proper path, e.g. "/opt/nms" becomes "/opt/nms/".
        if(!nmsHouseDir.endsWith(File.separator)){
           nmsHouseDir = nmsHouseDir+File.separator;
        }
        if(confNode !=null && confNode.getNodeName().trim().equals("CONF-FILE")){
           Hashtable parameterTable = confNode.getAttributeList();
           String fileName = (String)confNode.getAttribute("name");
           if(fileName.trim().equals("clientparameters.conf")){
              String confFileName = nmsHouseDir+File.separator+"conf"+File.separator+fileName;
              System.out.println("Updating Configuration Information in file"+confFileName);
              confFile = readTheConfFile(confFileName);
              if(confFile == null){
                 return false;
              }
              // Backups go into a conf subfolder of backupDir, mirroring the installation layout,
              // which is also the folder revertChanges reads from.
              backupDir = new File(backupDir.toString()+File.separator+"conf");
              if(!backupDir.exists()){
                 backupDir.mkdirs();
              }
              // takeBackUp writes xmlReader's root node, so it has to run after readTheConfFile
              // and before any instruction below changes that tree; otherwise the backup would
              // hold edited or wrong content.
              takeBackUp(nmsHouseDir,"clientparameters.conf",backupDir);
              Vector confNodes = confNode.getChildNodes();
              if(confNodes !=null){
                for(int i=0;i<confNodes.size();i++){
                    XMLNode dataNode = (XMLNode)confNodes.elementAt(i);
                    if(dataNode.getNodeType() == XMLNode.ELEMENT){
                        String dataNodeName = dataNode.getNodeName();
                       if(dataNodeName != null && dataNodeName.equals("PARAMETER_ADDED")){
                         String key = (String)dataNode.getAttribute("KEY");
                         key = key.trim();
                         String value = (String)dataNode.getAttribute("VALUE");
                         value = value.trim();
                         if(key == null || key.trim().equals("")|| value == null || value.equals("")){
                            System.err.println("Error in getting Configuration Informations");
                            return false;
                         }
                         // Only the direct children of the conf root are searched, and every
                         // PARAMETERS element found there receives the new key.
                         Vector conNodesTemp = confFile.getChildNodes();
                         Enumeration confNodes1 = conNodesTemp.elements();
                         while(confNodes1.hasMoreElements()){
                           XMLNode dataNode1 = (XMLNode)confNodes1.nextElement();
                           if(dataNode1.getNodeType() == XMLNode.ELEMENT){
                              String dataNodeName1 = dataNode1.getNodeName();
                              if(dataNodeName1 != null && dataNodeName1.equals("PARAMETERS")){
                                 Hashtable parameters = dataNode1.getAttributeList();
                                 // The key is added only when it is absent and an existing value
                                 // is left as it is, so running the same instructions twice writes
                                 // nothing the second time.
                                 if(!parameters.containsKey(key)){
                                    write = true;
                                    dataNode1.setAttribute(key.trim(),value.trim());
                                 }
                              }
                           }
                         }
                       }else
                       if((dataNodeName !=null) && dataNodeName.equals("PARAMETER_UPDATED")){
                          // PARAMETER_UPDATED instructions append to an existing value through
                          // updateNode rather than adding a new key.
                          if(updateNode(confFile,dataNode)){
                               write = true;
                          }
                       }
                     }
                  }
                 if(write){
                    System.out.println("Configuration Updated in file"+confFileName);
                    // Rewrites the whole edited tree over the original file, using the encoding of
                    // the reader that parsed it.
                    new XMLDataWriter(confFileName,confFile,null,this.xmlReader.getEncoding());
                 }
              }else{
                 System.err.println(" Error in getting information to update Configuration file");
                 return false;
              }
            }else 
            if("NmsPanels.conf".equalsIgnoreCase((String)parameterTable.get("name"))){
               String confFileName = nmsHouseDir+"conf"+File.separator+"NmsPanels.conf";
               System.out.println("Updating Configuration Information in file "+confFileName);
               confFile = readTheConfFile(confFileName);
               if(confFile == null){
                  return false;
               }
               System.out.println("Configuration information read from file "+confFileName);
               backupDir = new File(backupDir.toString()+File.separator+"conf");
               if(!backupDir.exists()){
                  backupDir.mkdirs();
               }
               takeBackUp(nmsHouseDir,"NmsPanels.conf",backupDir);
               Vector confNodes = confNode.getChildNodes();
               if(confNodes !=null){
                 for(int i=0;i<confNodes.size();i++){
                    XMLNode dataNode = (XMLNode)confNodes.elementAt(i);
                    if(dataNode.getNodeType() == XMLNode.ELEMENT){
                       String dataNodeName = dataNode.getNodeName();
                       if(dataNodeName != null && dataNodeName.equals("PARAMETER_ADDED")){
                         String key = (String)dataNode.getAttribute("KEY");
                         key = key.trim();
                         String value = (String)dataNode.getAttribute("VALUE");
                         value = value.trim();
                         if(key == null || key.trim().equals("")|| value == null || value.equals("")){
                            System.err.println("Error in getting Configuration Informations");
                            return false;
                          }
                          Vector conNodesTemp = confFile.getChildNodes();
                          Enumeration confNodes1 = conNodesTemp.elements();
                          while(confNodes1.hasMoreElements()){
                            XMLNode dataNode1 = (XMLNode)confNodes1.nextElement();
                            if(dataNode1.getNodeType() == XMLNode.ELEMENT){
                               String dataNodeName1 = dataNode1.getNodeName();
                               if(dataNodeName1 != null && dataNodeName1.equals("PANEL")){
                                  String className = (String)dataNode1.getAttribute("className");
                                  className = className.trim();
                                  // Panels whose className ends with one of these three suffixes
                                  // never receive added attributes; every other PANEL element
                                  // lacking the key gets it.
                                  if(className.endsWith("MapApplet") || className.endsWith("MibBrowser") ||
                                    className.endsWith("NmsTelnetPanel")){
                                    continue;
                                  }else {
                                    Hashtable parameters = dataNode1.getAttributeList();
                                    if(!parameters.containsKey(key)){
                                       write = true;
                                       dataNode1.setAttribute(key.trim(),value.trim());
                                    }else 
                                       continue;
                                  }
                               }
                         }
                        }
                       }
                       else if((dataNodeName !=null) && dataNodeName.equals("PANEL_ADDED")){
                           // PANEL_ADDED inserts a complete new PANEL element, and addPanel
                           // reports false when a panel with the same className already exists.
                           if(addPanel(confFile,dataNode)){
                              write = true;
                           }
                        }
                   }
                  }
                  if(write){
                     System.out.println("Configuration updated in file"+confFileName);
                     new XMLDataWriter(confFileName,confFile,null,this.xmlReader.getEncoding());
                   }
              }else{
                 System.err.println("Error in getting Configuration Informations  to update the conffile");
                 return false;
              }
            }else if("launcher_conf.txt".equalsIgnoreCase((String)parameterTable.get("name"))){
                 String confFileName = nmsHouseDir+"conf"+File.separator+"launcher_conf.txt";
                 System.out.println("Updating Configuration Information in file "+confFileName);
                 confFile = readTheConfFile(confFileName);
                 if(confFile == null){
                    return false;
                 }
                 System.out.println("Configuration information read from file "+confFileName);
                 backupDir = new File(backupDir.toString()+File.separator+"conf");
                 if(!backupDir.exists()){
                    backupDir.mkdirs();
                 }
                 takeBackUp(nmsHouseDir,"launcher_conf.txt",backupDir);
                 Vector confNodes = confNode.getChildNodes();
                 if(confNodes !=null){
                   for(int i=0;i<confNodes.size();i++){
                       XMLNode dataNode = (XMLNode)confNodes.elementAt(i);
                       if(dataNode.getNodeType() == XMLNode.ELEMENT){
                         String dataNodeName = dataNode.getNodeName();
                         // For launcher_conf.txt only UPDATE instructions count; the KEY is
                         // checked for emptiness, but processAllLeafNodes always targets the
                         // property named AppJavaOption and uses only the VALUE.
                         if(dataNodeName != null && dataNodeName.equals("UPDATE")){
                           String key = (String)dataNode.getAttribute("KEY");
                           key = key.trim();
                           String value = (String)dataNode.getAttribute("VALUE");
                           value = value.trim();
                           if(key == null || key.trim().equals("")|| value == null || value.equals("")){
                              System.err.println("Error in getting Configuration Informations");
                              return false;
                            }
                            processAllLeafNodes(confFile,key,value);
                          }
                      }
                   }
                    // Decided by the changes field instead of the local write flag, because
                    // processAllLeafNodes records its edits there.
                    if(changes){
                       System.out.println("Configuration updated in file  "+confFileName);
                       // This write passes no encoding, unlike the other branches, which hand over
                       // the reader's encoding.
                       new XMLDataWriter(confFileName,confFile);
                    }
               }else{
                  System.err.println("Error in getting Configuration Informations  to update the conffile");
                  return false;
               }
            }
            // A separate if with a case-insensitive name match; because file names are distinct,
            // at most one of the branches above and this one can apply.
            if(fileName.trim().equalsIgnoreCase("Themes.conf")){
               String confFileName = nmsHouseDir+File.separator+"conf"+File.separator+fileName;
               System.out.println("Updating Configuration Information in file"+confFileName);
               confFile = readTheConfFile(confFileName);
               if(confFile == null){
                 return false;
               }
               backupDir = new File(backupDir.toString()+File.separator+"conf");
               if(!backupDir.exists()){
                  backupDir.mkdirs();
               }
               takeBackUp(nmsHouseDir,"Themes.conf",backupDir);
               Vector confNodes = confNode.getChildNodes();
               if(confNodes !=null){
                 for(int i=0;i<confNodes.size();i++){
                    XMLNode dataNode = (XMLNode)confNodes.elementAt(i);
                    if(dataNode.getNodeType() == XMLNode.ELEMENT){
                       String dataNodeName = dataNode.getNodeName();
                       if(dataNodeName != null && dataNodeName.equals("PARAMETER_ADDED")){
                         String key = (String)dataNode.getAttribute("KEY");
                         key = key.trim();
                         String value = (String)dataNode.getAttribute("VALUE");
                         value = value.trim();
                         if(key == null || key.trim().equals("")|| value == null || value.equals("")){
                            System.err.println("Error in getting Configuration Informations");
                            return false;
                          }
                          Vector conNodesTemp = confFile.getChildNodes();
                          Enumeration confNodes1 = conNodesTemp.elements();
                          while(confNodes1.hasMoreElements()){
                            XMLNode dataNode1 = (XMLNode)confNodes1.nextElement();
                            if(dataNode1.getNodeType() == XMLNode.ELEMENT){
                               String dataNodeName1 = dataNode1.getNodeName();
                               if(dataNodeName1 != null && dataNodeName1.equals("START-UP-THEME")){
                                  Hashtable parameterTableTemp = dataNode1.getAttributeList();
                                  String value1 = ((String)parameterTableTemp.get(key));
                                  // The new value is set only when the START-UP-THEME attribute
                                  // currently equals exactly "Woods"; any other value, or a
                                  // missing attribute where value1 is null, leaves the theme
                                  // unchanged.
                                  if("Woods".equals(value1)){
                                     write = true;
                                     dataNode1.setAttribute(key.trim(),value.trim());
                                  }
                               }
                         }
                        }
                       }
                  }
                 }
                 if(write){
                    System.out.println("Configuration Updated in file"+confFileName);
                    new XMLDataWriter(confFileName,confFile,null,this.xmlReader.getEncoding());
                 }
              }else{
                 System.err.println(" Error in getting information to update Configuration file");
                 return false;
              }
           }
           // toolbar.dtd is not parsed or backed up; each copy found is patched line by line by
           // updateFile, and the method returns true whatever those calls did.
           if(fileName.trim().equalsIgnoreCase("toolbar.dtd")){
              String toolbarPath = nmsHouseDir+File.separator+"html"+File.separator+"defaultsToAllUsers";
              File toolbarFile = new File(toolbarPath+File.separator+fileName);
              updateFile(toolbarFile.toString());
              toolbarPath = nmsHouseDir+File.separator+"html"+File.separator+"defaultsToNewUsers";
              toolbarFile = new File(toolbarPath+File.separator+fileName);
              updateFile(toolbarFile.toString());
              File f = new File(nmsHouseDir+File.separator+"users");
              // File.list returns null when users is not a readable directory, so that case is
              // skipped; entries that hold no toolbar.dtd are ignored by updateFile's isFile
              // check.
              String[] usersDir=f.list();
              if(usersDir != null){
                 for(int i=0;i<usersDir.length;i++){
                     toolbarFile = new File(nmsHouseDir+File.separator+"users"+File.separator + usersDir[i]+ File.separator +fileName);
                     updateFile(toolbarFile.toString());
                 }
              }
              return true;
           }
            if(fileName.trim().equals("framemenu.xml")){
              boolean write1 = false;
	            // Only the copy under html/defaultsToAllUsers is edited; per-user copies of
	            // framemenu.xml are not touched.
	            String confFileName = nmsHouseDir+File.separator+"html"+File.separator+"defaultsToAllUsers"+File.separator+fileName;
              System.out.println("Updating Configuration Information in file"+confFileName);
              confFile = readTheConfFile(confFileName);
              if(confFile == null){
                  return false;
              }
              // This backup is stored under html/defaultsToAllUsers in backupDir, outside the conf
              // folder, and revertChanges does not restore framemenu.xml.
              File backupDir1 = new File(backupDir.toString()+File.separator+"html"+File.separator+"defaultsToAllUsers");
              if(!backupDir1.exists()){
                  backupDir1.mkdirs();
              }
              takeBackUp(nmsHouseDir,"framemenu.xml",backupDir1);
              Vector confNodes = confNode.getChildNodes();
              if(confNodes !=null){
                  Enumeration childNodes = confNodes.elements();
                  while(childNodes.hasMoreElements()){
                      XMLNode node = (XMLNode)childNodes.nextElement();
                      String nodeName = node.getNodeName();
                      // Each child is checked against all three instruction names in turn, and
                      // write1 becomes true if any handler reports an edit.
                      if("REPLACE_MENU".equals(nodeName)){
                          if(replaceNode(confFile,node,"MENU")){// No I18N
                            write1 = true;
                          }
                      }
                      if("ADD_MENU_ITEM".equals(nodeName)){
                          if(addXMLNode(confFile,node,"MENU")){// No I18N
                              write1 = true;
                          }
                      }
                      if(nodeName.equals("REPLACE_MENU_ITEM_ATTR")){
                        if(replaceMenuItemAttr(confFile,node,nmsHouseDir)){
                            write1 = true;
                        }
                      }
                  }
              }
              if(write1){
                  System.out.println("Configuration Updated in file"+confFileName);
                  new XMLDataWriter(confFileName,confFile,null,this.xmlReader.getEncoding());
              }
           }
           return true;
        }
        System.err.println("Wrong data Node received ");
        return false;
    }
       
     /**
      * Handles only the ARCHIVE key: it appends APPENDVALUE to the ARCHIVE attribute of the first
      * PARAMETERS element that holds it and does not already contain the text, and returns true on
      * that first append; any other key returns false.
      */
     private boolean updateNode(XMLNode confData,XMLNode dataValue){
        String key =(String)dataValue.getAttribute("KEY");
        key = key.trim();
        String appendValue = (String)dataValue.getAttribute("APPENDVALUE");
        appendValue = appendValue.trim();
        if(key == null || key.trim().equals("") ||appendValue == null || appendValue.equals("")){
           System.err.println("Error in getting Configuration Informations");
           return false;
        }
        Vector nodes = confData.getChildNodes();
        Enumeration nodeElements = nodes.elements();
        while(nodeElements.hasMoreElements()){
           XMLNode confNode = (XMLNode)nodeElements.nextElement();
           if(confNode.getNodeType() == XMLNode.ELEMENT){
              String nodeName = confNode.getNodeName();
              if(nodeName != null && nodeName.equals("PARAMETERS")){
                 Hashtable parameterTable = confNode.getAttributeList();
                 if(parameterTable.containsKey(key)){
                    if(key.equals("ARCHIVE")){
                       String oldValue = (String)parameterTable.get(key);
                       // A substring test keeps the append from repeating, e.g. old "a.jar,b.jar"
                       // plus ",c.jar" gives "a.jar,b.jar,c.jar", and a later run finds ",c.jar"
                       // and moves on.
                       int i =  oldValue.indexOf(appendValue);
                       if(i == -1){
                         confNode.setAttribute(key,oldValue+appendValue);
                         return true;
                       }else
                        continue;
                    }
                 }
              }
            }
        } 
        return false;
    }
    /**
     * Reads className from the instruction's ATTRIBUTE children, returns false when a top-level
     * PANEL with that className already exists, and otherwise builds a new PANEL from every
     * ATTRIBUTE pair; it reports an error and returns false when no className attribute is given.
     */
    private boolean addPanel(XMLNode confData,XMLNode dataValue){
        boolean flag = false;
        Vector data = dataValue.getChildNodes();
        String className =null;
        Enumeration dataValues = data.elements();
        while(dataValues.hasMoreElements()){
           XMLNode dataNode = (XMLNode)dataValues.nextElement();
           if(dataNode.getNodeType() == XMLNode.ELEMENT){
              String dataNodeName = dataNode.getNodeName();
              if(dataNodeName != null && dataNodeName.equals("ATTRIBUTE")){
                 String key = (String)dataNode.getAttribute("KEY");
                 key = key.trim();
                 String value = (String)dataNode.getAttribute("VALUE");
                 value = value.trim();
                 if(key != null){
                    if(key.equals("className")){
                      className = value;
                      // Stops at the first className attribute; any other ATTRIBUTE keys are
                      // gathered later, when the new PANEL is built.
                      break;
                    }
                 }else continue;
             }
           }
        }
        if(className != null){
           Vector confNodes = confData.getChildNodes();
           Enumeration nodeElements = confNodes.elements();
           while(nodeElements.hasMoreElements()){
              XMLNode confNode = (XMLNode)nodeElements.nextElement();
              if(confNode.getNodeType() == XMLNode.ELEMENT){
                 String nodeName = confNode.getNodeName();
                 if(nodeName != null && nodeName.equals("PANEL")){
                    // Both sides are trimmed before comparison, so whitespace around an existing
                    // className does not produce a duplicate panel.
                    if((((String)confNode.getAttribute("className")).trim()).equals(className)){
                       flag =  true;
                       break;
                    }else
                       continue;
                  }
               }
            } 
           // For example ATTRIBUTE KEY=className VALUE=x.Y and ATTRIBUTE KEY=iconFile VALUE=a.png
           // produce a PANEL element with className="x.Y" and iconFile="a.png".
           if(!flag){
              XMLNode node1 = new XMLNode();
              node1.setNodeName("PANEL");
              node1.setNodeType(XMLNode.ELEMENT);
              Enumeration dataValues1 = data.elements();
              while(dataValues1.hasMoreElements()){
                 XMLNode dataNode1 = (XMLNode)dataValues1.nextElement();
                 if(dataNode1.getNodeType() == XMLNode.ELEMENT){
                   String dataNodeName1 = dataNode1.getNodeName();
                    if(dataNodeName1 != null && dataNodeName1.equals("ATTRIBUTE")){
                      String key1 = (String)dataNode1.getAttribute("KEY");
                      key1 = key1.trim();
                      String value1 = (String)dataNode1.getAttribute("VALUE");
                      value1 = value1.trim();
                      // Pairs with an empty key or value are dropped silently rather than failing
                      // the whole panel.
                      if(key1 != null && !key1.equals("") &&value1!= null && !value1.equals("")){
                         node1.setAttribute(key1,value1);
                       }
                    }
                  }           
             } 
            // The new panel is appended after all existing children of the conf root.
            confData.addChildNode(node1);
            return true;
          }else 
          return false;
        } System.err.println("Error in getting Configuration Informations");
        return false;
      }
          
      /*
       * Restores clientparameters.conf or NmsPanels.conf, as named in the given node,
       * from the backup directory's conf folder that updateChanges wrote to, or from the
       * conf/backup directory when updateChanges has not run on this instance.
       * @param confNode the node naming the conf file
       * @param nmsHouseDir the path of the root of the installation dir
       */
      
      public boolean revertChanges(XMLNode confNode,String nmsHouseDir){
         // Only clientparameters.conf and NmsPanels.conf are restored; any other name falls
         // through and still returns true.
         if(!nmsHouseDir.endsWith(File.separator)){
           nmsHouseDir = nmsHouseDir+File.separator;
         }
         Hashtable parameterTable = confNode.getAttributeList();
         if("clientparameters.conf".equalsIgnoreCase((String)parameterTable.get("name"))){
            // With lastBackupDir set to /bak, the file is taken from
            // /bak/conf/clientparameters.conf, matching where updateChanges stored it.
            File bakFile = new File((lastBackupDir != null ? lastBackupDir+File.separator+"conf" : nmsHouseDir+File.separator+"conf"+File.separator+"backup")+File.separator+"clientparameters.conf");
            if(!bakFile.exists()){
         	 System.err.println("DEBUG From "+this.getClass().getName()+"FileNotFoundException : BackUP File clientparameters.bak is not found in "+nmsHouseDir+"/conf directory");
               return false;
            }
            File confFile = new File(nmsHouseDir+File.separator+"conf"+File.separator+"clientparameters.conf");
            // The current file is deleted and the backup renamed into its place; the results of
            // delete and renameTo are not checked, so true is returned even if the move did not
            // happen.
            confFile.delete();
            bakFile.renameTo(new File(nmsHouseDir+File.separator+"conf"+File.separator+"clientparameters.conf"));
              
          }else if ("NmsPanels.conf".equalsIgnoreCase((String)parameterTable.get("name"))){
                  File bakFile = new File((lastBackupDir != null ? lastBackupDir+File.separator+"conf" : nmsHouseDir+File.separator+"conf"+File.separator+"backup")+File.separator+"NmsPanels.conf");
                  if(!bakFile.exists()){
                     System.err.println("DEBUG From "+this.getClass().getName()+"FileNotFoundException : BackUP File NmsPanels.bak is not found in "+nmsHouseDir+"/conf directory");
                     return false;
                  }
                  File confFile = new File(nmsHouseDir+File.separator+"conf"+File.separator+"NmsPanels.conf");
                  confFile.delete();
                  bakFile.renameTo(new File(nmsHouseDir+File.separator+"conf"+File.separator+"NmsPanels.conf"));
         }
         // true is reached for any name once a needed backup file exists, so false only means a
         // backup was missing.
         return true;
      } 
      /**
       * Writes the last read conf file into the backup directory.
       * @param confFileName the path of the root of the installation dir
       * @param fileName name of the backup file
       * @param backupDir tells the backup path
      */
     
    private void takeBackUp(String confFileName,String fileName,File backupDir){
         // The confFileName parameter is not used; the content comes entirely from the xmlReader
         // field filled by the last readTheConfFile call.
         try{
             File backupFile = new File(backupDir,fileName);
             System.out.println("DEBUG From "+this.getClass().getName()+" Taking BackUP for "+fileName);
             String fileNameBackUp = backupFile.getAbsolutePath();
             // Writes the reader's whole root node to backupDir/fileName, using the reader's
             // encoding.
             new XMLDataWriter(fileNameBackUp, xmlReader.getRootNode(),null,xmlReader.getEncoding());
         }catch(Exception e){
          System.err.println("DEBUG From "+this.getClass().getName()+"FATAL ERROR: Unable to take BackUP");
          e.printStackTrace();
         }
     }
    
    //Used for the framemenu.xml file changes
    private boolean addXMLNode(XMLNode root,XMLNode tempNode,String nodeType){ 
        // Finds the MENU named by menuName anywhere in the tree and moves the instruction's child
        // nodes into it, either appended or from startingIndex onwards; returns false if the menu
        // is absent or its first new item's name is already present.
        if((root != null) && (tempNode != null) && (nodeType != null)){
            String fromMenuName = (String)tempNode.getAttribute("menuName");// No I18N
            String startingIndexString = (String)tempNode.getAttribute("startingIndex");// No I18N
            // -1 means append; a missing or non-numeric startingIndex makes parseInt throw, the
            // exception is ignored, and -1 stays.
            int startingIndex = -1;
            try{
                startingIndex = Integer.parseInt(startingIndexString);
            }catch(Exception ex){}
            if((fromMenuName != null) && (!(fromMenuName.trim().equals("")))){// No I18N
                XMLNode toNode = getChildNode(root,fromMenuName,nodeType);
                if(toNode != null){
                    // An index at or past the menu's child count is turned into an append, e.g.
                    // startingIndex 7 on a menu with 5 children.
                    if(toNode.getChildCount()<=startingIndex){
                        startingIndex = -1;
                    }
                    Vector childNodes = tempNode.getChildNodes();
                    if(childNodes != null){
                        XMLNode clonedNode = (XMLNode)childNodes.elementAt(0);
                        String menuItemName = (String)clonedNode.getAttribute("name");// No I18N
                        // Only the first new item's name is checked against the menu's direct
                        // children; finding it is taken to mean the whole batch was added earlier.
                        if(isUpdated(toNode,menuItemName)){  
                            return false;
                        }
                        // Items are taken from the front of the vector one by one, so their order
                        // is kept in the menu.
                        while(childNodes.size()>0){
                            XMLNode cloneNode = (XMLNode)childNodes.remove(0);
                            if(cloneNode != null){
                                if(startingIndex == -1){
                                    toNode.addChildNode(cloneNode);
                                }else{
                                    // Consecutive positions keep the batch together, e.g. three
                                    // items at startingIndex 2 land at positions 2, 3 and 4.
                                    toNode.insertChildNode(cloneNode,startingIndex++);
                                }
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Compares the name attribute of direct children only, with no recursion into submenus.
     */
    private boolean isUpdated(XMLNode toNode,String menuItemName){
       Vector menuItemList = toNode.getChildNodes();
       Enumeration menuItems = menuItemList.elements();
       while(menuItems.hasMoreElements()){
           XMLNode menuItem = (XMLNode)menuItems.nextElement();
           String name = (String)menuItem.getAttribute("name");// No I18N
           if((name != null) && (name.equals(menuItemName))){
            return true;
           }
       }
    return false;
    }
    /**
     * Replaces the MENU found by menuName with the first element child of the instruction, at the
     * same position in the old menu's parent; a menu without a parent is left alone and false is
     * returned.
     */
    private boolean replaceNode(XMLNode root,XMLNode tempNode,String nodeType){
        if((root != null) && (tempNode != null) && (nodeType != null)){
            String fromMenuName = (String)tempNode.getAttribute("menuName");// No I18N
            if((fromMenuName != null) && (!(fromMenuName.trim().equals("")))){// No I18N
                XMLNode toNode = getChildNode(root,fromMenuName,nodeType);
                if(toNode != null){
                    XMLNode cloneNode = getFirstChildNode(tempNode);
                    if(cloneNode != null){
                        XMLNode parentNode = toNode.getParentNode();
                        if(parentNode != null){
                            // The position is read before removal so the replacement takes the old
                            // menu's slot instead of going to the end.
                            int index = parentNode.getChildNodes().indexOf(toNode);
                            toNode.removeFromParent();
                            parentNode.insertChildNode(cloneNode,index);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
  
    /**
     * Works only for the menu named Help: inside its MENU-ITEM named item_name, children whose
     * node name equals client_type get prop_name set to prop_value, and the method returns true
     * after the first such change.
     */
    private boolean replaceMenuItemAttr(XMLNode confFile,XMLNode node,String nmsHouseDir){
        if((confFile != null) && (node != null)){
            String menuName = (String)node.getAttribute("name");// No I18N
            String clientType = (String)node.getAttribute("client_type");// No I18N
            String menuItemName  = (String)node.getAttribute("item_name");// No I18N
            String attrName = (String)node.getAttribute("prop_name");// No I18N
            String attrValue = (String)node.getAttribute("prop_value");// No I18N
            if(menuName.equals("Help")){// No I18N
                XMLNode menuNode = getChildNode(confFile,menuName,"MENU");// No I18N
                if(menuNode != null){
                    XMLNode menuItem = getChildNode(menuNode,menuItemName,"MENU-ITEM");// No I18N
                    if(menuItem != null){
                        Enumeration clients = menuItem.getChildNodes().elements();
                        while(clients.hasMoreElements()){
                            XMLNode client = (XMLNode)clients.nextElement();
                            // Children are matched by node name against client_type, not by an
                            // attribute.
                            if(client.getNodeName().equals(clientType)){
                                Hashtable hashTable = client.getAttributeList();
                                String attr = (String)hashTable.get(attrName);
                                String tempFolder = nmsHouseDir+File.separator+"images"; // No I18N
                                File imagePng = new File(tempFolder+File.separator+"about.png");// No I18N
                                // File.length returns 0 for a missing file, so without
                                // images/about.png the size test below fails and nothing is
                                // changed.
                                long imagePngFileSize = imagePng.length();
                                long buildFileSize = Integer.parseInt("65181");// No I18N
                                if(attr != null){
                                    // Both conditions must hold: the attribute still holds this
                                    // class name, and about.png is exactly 65181 bytes long.
                                    if((attr.equals("com.adventnet.nms.help.AboutFrame")) && (imagePngFileSize == buildFileSize)){// No I18N
                                        client.setAttribute(attrName,attrValue);
                                        return true;
                                    }
                                }
                            } 
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Returns the first child of element type, skipping text and other node types, or null when
     * there is none.
     */
    private XMLNode getFirstChildNode(XMLNode root){
        XMLNode cloneNode = null;
        if(root != null){
            Vector childNodeList = root.getChildNodes();
            if(childNodeList != null){
                for(int i=0;i<childNodeList.size();i++){
                    XMLNode child = (XMLNode)childNodeList.elementAt(i);
                    if(child != null){
                        if(child.getNodeType() == XMLNode.ELEMENT){
                            cloneNode = child;
                            break;
                        }
                    }
                }
            }
        }
        return cloneNode;
    }
    
    /**
     * Depth-first pre-order search returning the first node whose node name equals nodeType and
     * whose name attribute equals nodeName, e.g. ("Help","MENU") finds a MENU element with
     * name="Help" at any depth.
     */
    private XMLNode getChildNode(XMLNode root,String nodeName,String nodeType){
        XMLNode rval = null;
        if((root != null) && (nodeName != null) && (nodeType != null)){
            Vector list = root.getChildNodes();
            for(int i=0;i<list.size();i++){
                Object obj = list.elementAt(i);
                if(obj instanceof XMLNode){
                    XMLNode node = (XMLNode)obj;
                    if((nodeType.equals(node.getNodeName())) && (nodeName.equals(node.getAttribute("name")))){
                        rval = node;
                        break;
                    }else if(!(node.isLeaf())){
                        rval = getChildNode(node,nodeName,nodeType);
                        if(rval != null){
                            break;
                        }
                    }
                }
            }
        }
        return rval;
    }
   
      
    /**
     * This method will read the given conf file 
     * @param confFileName tells the path of the conf file
     */
     
    XMLDataReader xmlReader = null;
    /**
     * Returns null when the file does not exist or the reader throws; on success it replaces the
     * xmlReader field, which later encoding lookups and takeBackUp rely on, so each read changes
     * what the next backup writes.
     */
    private XMLNode readTheConfFile(String confFileName){
        if(!(new File(confFileName).exists())){
           System.err.println("DEBUG From "+this.getClass().getName()+"Unable to find the file :"+confFileName +" !!! ");
           return null;
        }
        try{
	   this.xmlReader = new com.adventnet.nms.util.XMLDataReader(confFileName,false,true,true);
        }catch(Exception e){
           System.err.println("DEBUG From "+this.getClass().getName()+"Unable to read the file :"+confFileName +" !!! ");
           return null;
        }
        return xmlReader.getRootNode();
    }
    
    /**
     * This method will get the handle to the leaf XMLnodes and sets the
     * value of the AppJavaOption property
     * @param node root node for the node list
     * @param key the key given in the update data
     * @param value the value to be set to the AppJavaOption property
     */
    
    private void processAllLeafNodes(XMLNode node,String key,String value){
            // Walks the tree recursively and sets the value attribute of every leaf property
            // element named AppJavaOption, at any depth, to the given value; the key parameter is
            // not used.
            Vector childNodes = node.getChildNodes();
            if(childNodes == null || childNodes.size() ==0)
               return ;
            Enumeration children=childNodes.elements();
            while(children.hasMoreElements()){
                XMLNode child=(XMLNode)children.nextElement();
                  if(child.getNodeType() == XMLNode.ELEMENT){
                   // Only leaf elements are tested as properties, while non-leaf elements are
                   // recursed into, so a property element that has children is never updated.
                   if(child.isLeaf()){
                      String nodeName = child.getNodeName();
                      if(nodeName!= null && nodeName.equals("property")){
                         String propertyValue = (String)child.getAttribute("name");
                         propertyValue = propertyValue.trim();
                         if(propertyValue.equals("AppJavaOption")){
                            child.setAttribute("value",value);
                            changes = true;
                         }
                       } 
                   }else{
                     processAllLeafNodes(child,key,value);
                   }
               }
            }
    }      
     
    /**
     * Patches a DTD text file: lines containing both EMPTY and TOOLBAR-BUTTON are removed, and if
     * any were removed and no TOOLBAR-BUTTON line mentions OPERATION, a TOOLBAR-BUTTON declaration
     * with an optional OPERATION child is appended at the end.
     */
    private void updateFile(String toolbarFile){
          boolean notAvailable = true;
          boolean needNewLine = false;
          File toolbarFile1 = new File(toolbarFile);
          if(!toolbarFile1.isFile()){
             return;
          }
          Vector vector = new Vector();
          try{
	      InputStreamReader isr = new FileReader(toolbarFile1);
	      BufferedReader nbr=new BufferedReader(isr);
	      String var = nbr.readLine();
	      while(var!=null){
                 // For example "<!ELEMENT TOOLBAR-BUTTON EMPTY>" is dropped and marks the file for
                 // rewriting, while other EMPTY lines are kept unchanged.
                 if(var.indexOf("EMPTY") != -1){
                    if(var.indexOf("TOOLBAR-BUTTON") != -1){
                         needNewLine = true;
                    }else{
                         vector.addElement(var);
                    }   
                 }else{
                   // An existing TOOLBAR-BUTTON line that mentions OPERATION suppresses the
                   // appended declaration, so a second run adds no duplicate.
                   if(var.indexOf("TOOLBAR-BUTTON") != -1){
                      if(var.indexOf("OPERATION") != -1){
                           notAvailable = false;
                      }                           
                   }
                   vector.addElement(var);
                 }
	         var = nbr.readLine();
	     }
	     isr.close();
          }catch(Exception e){
          }
          // The file is rewritten only when an EMPTY TOOLBAR-BUTTON line was found; otherwise it
          // stays untouched.
          if(needNewLine){
             if(notAvailable){
                vector.addElement("<!ELEMENT TOOLBAR-BUTTON ( OPERATION? ) > ");
              }
           try{
              // FileWriter truncates the file, and every kept line is then written back followed
              // by the platform line separator.
              FileWriter fw=new FileWriter(toolbarFile1);
              BufferedWriter batchWriter = new BufferedWriter(fw);
              PrintWriter out = new PrintWriter(batchWriter);
              for(int i=0,size = vector.size();i<size;i++){
                  batchWriter.write((String)vector.elementAt(i));
                  batchWriter.newLine();
              }
              System.out.println("DEBUG From "+this.getClass().getName()+"   "+toolbarFile+" has been updated.");
              out.flush();
              out.close();
              batchWriter.close();
          }catch(Exception eio){
          }
       }
    }
}
