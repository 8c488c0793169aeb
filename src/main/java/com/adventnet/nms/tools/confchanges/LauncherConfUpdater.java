/*
 * Applies a list of edits, given as data child elements of a ConfNode, to an XML launcher
 * configuration file and saves the result. updateChanges parses the file into the shared root and
 * xmlDoc fields. If a copy already sits in the backup directory, it treats the edits as applied
 * and skips the file; otherwise it backs the file up and then walks each data element in order.
 * Property operations add, remove or replace property elements under the document root, an
 * application or a sublauncher, and a replacement also moves the matching name in the
 * comma-separated AppList value. The add and remove operations edit one item inside a delimited
 * parameter value such as Classpath or AppJavaOption, or remove whole applications and properties.
 * A failure after the backup is made deletes the backup and raises ConfUpgradeException, so the
 * next run tries again.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LauncherConfUpdater extends AbstractConfChanges
{
   /**
    * Document element of the parsed launcher file, where every application, property and AppList
    * lookup starts. It is set by initVariables, so that call must come before any edit.
    */
   Element root = null;
   /**
    * Absolute path of the launcher file, built from the source directory and the node's file path.
    * The same path is backed up and later overwritten by saveFile.
    */
   String file = null;
   Document xmlDoc = null;
   /**
    * True only when the system property debug is exactly "true". It only controls the message
    * printed when getAppListNode finds nothing.
    */
   public static boolean debug = false;

   static
   {
      String debugProp = System.getProperty("debug");
      if(debugProp != null && debugProp.equals("true"))
        debug = true;
   }

   /**
    * Returns true both when the file is skipped as already updated and when the edits are saved.
    * Every failure surfaces as ConfUpgradeException, never as false. srcDir is not read here.
    */
   public boolean updateChanges(ConfNode node,File sourceDir,File srcDir,File bakdir) throws ConfUpgradeException
   {
      // Records whether this run made the backup, so the outer catch deletes only a backup it
      // created. A skipped, already-updated file keeps its earlier backup.
      boolean backedUp = false;
      try
      {
         initVariables(sourceDir,node);
         // Check if this node have been updated or not and backup
         if(!needToUpdate(bakdir,node))
           {
              System.out.println("The launcher_conf file is upto date.");
              return true;
           }
         else
           {
              // createBackup only prints a copy failure, so backedUp is set and the edits go ahead
              // even when no copy was written.
              createBackup(new File(file),bakdir,node);
              backedUp = true;
           }
         // Data elements are applied in document order, and each one sees the document as changed
         // by the ones before it. Children with any other name are ignored.
         Enumeration child = XMLUtil.getChildren(node.getNode());
         while(child.hasMoreElements())
           {
              Node dataNode = (Node) child.nextElement();
              if(!dataNode.getNodeName().equals("data"))
                continue;
              // Each attribute is a raw string that may be null; which ones are needed depends on
              // the operation.
              Hashtable attributes = XMLUtil.getAttributeList(dataNode);
              String operation = (String) attributes.get("operation");
              String application = (String) attributes.get("application");
              String parameter = (String) attributes.get("parameter");
              String value = (String) attributes.get("value");
              /************* Property Node Operations *********************/
              try
              {
                 // Property operations match case-insensitively, while the add and remove branches
                 // below use exact names. replaceApplication, addNode and removeNode therefore
                 // never also enter those branches after this block.
                 if(application != null && application.equalsIgnoreCase("property"))
                   {
                      if(operation != null && operation.equalsIgnoreCase("replaceApplication"))
                        {
                           // replaceApplication removes the parent's property whose name matches
                           // parameter and appends the data element's children to that parent. In
                           // AppList, the parent's name is replaced by the new children's value
                           // attributes at the same position.
                           String parentApp = (String)attributes.get("parent");
                           // Stays 0 when no property matches, so the new names then go to the
                           // front of AppList.
                           int appCount = 0;
                           if(parentApp != null)
                             {
                                Node appNode = LauncherUpdateUtils.getApplicationNode(root,parentApp);
                                // If Node is not found as a Application Node then check it in sublauncher
                                if(appNode == null)
                                  appNode = LauncherUpdateUtils.getSubLauncherNode(root,parentApp);
                                // Continue here moves on to the next data element, since the
                                // property loop has not started.
                                if(appNode == null)
                                  continue;
                                 // Check if this nodes Child is same as Parameter 
                                Enumeration propChild = XMLUtil.getChildren(appNode);
                                while(propChild.hasMoreElements())
                                  {
                                     Node propNode = (Node) propChild.nextElement();
                                     if(propNode.getNodeType() == propNode.COMMENT_NODE)
                                       continue;
                                     if(!propNode.getNodeName().equals("property"))
                                       continue;
                                     Hashtable propAtts = XMLUtil.getAttributeList(propNode);
                                     // A null parameter throws here, and the catch below turns
                                     // that into ConfUpgradeException.
                                     if(parameter.equalsIgnoreCase((String)propAtts.get("name")))
                                       {
                                          propNode.getParentNode().removeChild(propNode);
                                          Vector parentAppVector = new Vector();
                                          parentAppVector.addElement(parentApp);
                                          // The index is read before the removal, so the new names
                                          // land where parentApp stood. Example: AppList "A,B,C"
                                          // with parentApp "B" gives index 1 and leaves "A,C".
                                          appCount = findCountFromAppList(root,parentApp);
                                          removeFromAppList(root,parentAppVector);
                                       }
                                  }
                                // Add The Child Nodes to the Mentioned Node
                                Enumeration dataList = XMLUtil.getChildren(dataNode);
                                while(dataList.hasMoreElements())
                                  {
                                     Node altPropNode = (Node)dataList.nextElement();
                                     XMLUtil.addChild(appNode,xmlDoc.importNode(altPropNode,true));
                                     // Manipulate  app_list
                                     Hashtable nodeAtts = XMLUtil.getAttributeList(altPropNode);
                                     String prop_Name = (String)nodeAtts.get("value");
                                     // Every child is inserted at the same index, so several
                                     // children end up in reverse order. Continuing the example,
                                     // children X then Y give "A,Y,X,C".
                                     addIntoAppList(root,prop_Name,appCount);
                                  }
                             }
                        }
                      else if(operation != null && operation.equalsIgnoreCase("addNode"))
                        {
                           String parentApp = (String)attributes.get("parent");
                           // addNode needs a parent. "root" appends the children directly under
                           // the document element; any other name targets the application or
                           // sublauncher of that name. AppList is not changed.
                           if(parentApp == null ) continue;
                           // Add child to the mentioned application
                           if(parentApp.equalsIgnoreCase("root"))
                             {
                                Enumeration propChild = XMLUtil.getChildren(dataNode);
                                while(propChild.hasMoreElements())
                                  {
                                     Node childNode = (Node) propChild.nextElement();
                                     // importNode with deep set to true copies the child and its
                                     // subtree into xmlDoc. The node belongs to the change
                                     // descriptor's document and has to be owned by xmlDoc before
                                     // it can be appended.
                                     XMLUtil.addChild(root,xmlDoc.importNode(childNode,true));
                                  }
                             }
                           else
                             {
                                Node appNode = LauncherUpdateUtils.getApplicationNode(root,parentApp);
                                // If Node is not found as a Application Node then check it in sublauncher
                                if(appNode == null)
                                  appNode = LauncherUpdateUtils.getSubLauncherNode(root,parentApp);
                                if(appNode == null)
                                  continue;
                               // Add The Child Nodes to the Mentioned Node
                                Enumeration dataList = XMLUtil.getChildren(dataNode);
                                while(dataList.hasMoreElements())
                                  {
                                     Node altPropNode = (Node)dataList.nextElement();
                                     XMLUtil.addChild(appNode,xmlDoc.importNode(altPropNode,true));
                                  }
                             }
                        }
                      else if(operation != null && operation.equalsIgnoreCase("removeNode"))
                        {
                           String parentApp = (String)attributes.get("parent");
                           // removeNode deletes each property child whose name attribute matches
                           // parameter case-insensitively, under the root or under the named
                           // application or sublauncher. Comments and other elements are left
                           // alone, and AppList is not touched.
                           if(parentApp != null)
                             {
                                if(parentApp.equalsIgnoreCase("root"))
                                  {
                                     // need to remove directly from the root
                                     Enumeration propChild = XMLUtil.getChildren(root);
                                     while(propChild.hasMoreElements())
                                       {
                                          Node propNode = (Node) propChild.nextElement();
                                        if(propNode.getNodeType() == propNode.COMMENT_NODE)
                                          continue;
                                          if(!propNode.getNodeName().equals("property"))
                                            continue;
                                          Hashtable propAtts = XMLUtil.getAttributeList(propNode);
                                          if(parameter.equalsIgnoreCase((String)propAtts.get("name")))
                                            propNode.getParentNode().removeChild(propNode);
                                       }
                                  }
                                else
                                  {
                                     Node appNode = LauncherUpdateUtils.getApplicationNode(root,parentApp);
                                // If Node is not found as a Application Node then check it in sublauncher
                                     if(appNode == null)
                                       appNode = LauncherUpdateUtils.getSubLauncherNode(root,parentApp);
                                     if(appNode == null)
                                        continue;
                                     // Check if this nodes Child is same as Parameter 
                                     Enumeration propChild = XMLUtil.getChildren(appNode);
                                     while(propChild.hasMoreElements())
                                       {
                                          Node propNode = (Node) propChild.nextElement();
                                        if(propNode.getNodeType() == propNode.COMMENT_NODE)
                                          continue;
                                          if(!propNode.getNodeName().equals("property"))
                                            continue;
                                          Hashtable propAtts = XMLUtil.getAttributeList(propNode);
                                          if(parameter.equalsIgnoreCase((String)propAtts.get("name")))
                                            propNode.getParentNode().removeChild(propNode);
                                       }
                                      
                                  }
                             }
                        }
                   }
              }
              catch(Exception e)
              {
                 // Any failure in the property operations stops the whole update. The file is not
                 // saved, and the backup is removed below so the update is retried on the next run.
                 throw new ConfUpgradeException("Exception while processing property nodes "+e);
              }
              /************* Property Node Operations End Here ********************/
              if(operation == null)
                continue;
              // Appends value to a parameter's delimited value. A parameter with an underscore,
              // such as AppJavaOption_key, names one key inside the space-separated AppJavaOption
              // string rather than a property of its own.
              if(operation.equals("add"))
              {
                 Node appNode = LauncherUpdateUtils.getApplicationNode(root,application);
                 String origString = LauncherUpdateUtils.getValue(root,application,parameter);
                 int pVal = parameter.indexOf("_");
                 // Skips only when the property is missing and the name has no underscore.
                 // Underscored names may lack a property of their own and go on to the
                 // AppJavaOption handling.
                 if(origString == null && pVal < 0)
                   {
                      if(appNode != null)
                        System.err.println(" [ LAUNCHER_CONF : UPDATE PROCESS ] : [INFO] : Configuration changes are not done for the Application Node : \""+application+"\" ,the parameter \""+parameter+"\" does not exists");
                      else
                        System.err.println(" [ LAUNCHER_CONF : UPDATE PROCESS ] : [INFO] : Configuration changes are not done for the Application Node : \""+application+"\",which  does not exists");
                      continue;
                   }
                 String delim = getDelimiter(parameter);
                 String outputstring = origString;
                 // Example: parameter AppJavaOption_x with value v reads AppJavaOption, splits it
                 // on spaces and builds a table from the pieces, then looks up key x. It joins v
                 // to that entry with a comma, rebuilds the string with "=" and writes it to the
                 // AppJavaOption property.
                 if(delim.equals("%") && parameter.startsWith("AppJavaOption"))
                   {
                      String separator = ",";
                      outputstring = LauncherUpdateUtils.getValue(root,application,"AppJavaOption");
                      if(outputstring == null)
                        {
                           if(appNode != null)
                             System.err.println(" [ LAUNCHER_CONF : UPDATE PROCESS ] : [INFO] : Configuration changes are not done for the Application Node : \""+application+"\" , the parameter \""+parameter+"\" does not exists");
                           else
                             System.err.println(" [ LAUNCHER_CONF : UPDATE PROCESS ] : [INFO] : Configuration changes are not done for the Application Node : \""+application+"\",which does not exists");
                           continue;
                        }
                     Hashtable splatformProp = LauncherUpdateUtils.getHash(LauncherUpdateUtils.splitString(outputstring," "));
                     String key = parameter.substring(pVal+1,parameter.length());
                     String val = (String)splatformProp.get(key);
                     // The value is added when the key is new, or when value is not found past the
                     // first character of the existing entry.
                     if(val == null || val.indexOf(value)<=0)
                       {
                          val = (val == null) ? value : val +separator+value;
                          // For codebase keys, the comma list is split again and passed through
                          // adjustQuotes before being rejoined.
                          if(parameter.indexOf("codebase") >=0)
                            val = LauncherUpdateUtils.combine(LauncherUpdateUtils.adjustQuotes(LauncherUpdateUtils.splitString(val,",")),",");
                          splatformProp.put(key,val);
                          outputstring = LauncherUpdateUtils.getString(splatformProp,"=");
                       }
                     // From here on, the edit targets the AppJavaOption property itself.
                     parameter = "AppJavaOption";
                   }
                else if(origString.indexOf(value)<=0)
                   outputstring = outputstring + delim + value;
  
                 // outputstring now holds the new text. For a plain name it is origString plus
                 // delimiter and value: Classpath "a.jar;b.jar" with "c.jar" gives
                 // "a.jar;b.jar;c.jar". It stays unchanged when value already appears after the
                 // first character.
                 Node node1 = LauncherUpdateUtils.getPropKeyNode(appNode,parameter);
                 // Writing only on a change leaves the document as it was for a duplicate. A null
                 // origString, possible only for underscored names, always differs and is written.
                 if(outputstring != null && !(outputstring.equals(origString)))
                   ((Element)node1).setAttribute("value",outputstring);
              }
              else if(operation.equals("remove"))
              {
                 Node appNode = LauncherUpdateUtils.getApplicationNode(root,application);
                 // The literal string "null" in value selects removal of a whole node rather than
                 // of one item; a missing value attribute throws here instead.
                 if(value.equals("null")) 
                   {
                      // With parameter also "null", the whole application is removed along with
                      // its name in AppList. For a sublauncher, every application name found
                      // inside it is first dropped from AppList, then the sublauncher's own name.
                      if(parameter.equals("null"))
                        {
                           // to remove the app check if this is a sublauncher.Hence need to remove by the app list manually
                           Node appNode1 = LauncherUpdateUtils.getApplicationNode(root,application);
                           if(appNode1 == null)
                             {
                                appNode1 = LauncherUpdateUtils.getSubLauncherNode(root,application);
                                if(appNode1 == null)
                                  {
                                     System.err.println(" [ LAUNCHER_CONF : UPDATE PROCESS ] : [INFO] : Configuration changes are not done for the Application Node : \""+application+"\" ,which does not exists");
                                     continue;
                                  }
                                else
                                  {
                                     // removing from child  and also the app list
                                     Vector appNames = LauncherUpdateUtils.getAllApplicationNames(appNode1);
                                     removeFromAppList(root,appNames);
                                  }
                             }
                           if(appNode1 != null)
                             {
                                appNode1.getParentNode().removeChild(appNode1);
                                Vector parentAppVector = new Vector();
                                parentAppVector.addElement(application);
                                removeFromAppList(root,parentAppVector);

                             }
                        }
                     else                   
                      {
                         // Otherwise the property named by parameter is removed from the
                         // application, and a missing property is skipped quietly.
                         Node propNode = LauncherUpdateUtils.getPropKeyNode(appNode,parameter);
                         if(propNode == null)
                           continue;
                         Node parentNode = propNode.getParentNode();
                         parentNode.removeChild(propNode);
                      }
                   }
                 else
                   {
                      // Removing one item from a delimited value uses the same existence check and
                      // delimiter choice as the add branch.
                      String origString = LauncherUpdateUtils.getValue(root,application,parameter);
                      int pVal = parameter.indexOf("_");
                      if(origString == null && pVal < 0)
                        {
                           if(appNode != null)
                             System.err.println("[ LAUNCHER_CONF : UPDATE PROCESS ] : [INFO] : Configuration changes are not done for the Application Node : \""+application+"\" ,the parameter \""+parameter+"\" does not exists");
                           else
                             System.err.println(" [ LAUNCHER_CONF : UPDATE PROCESS ] : [INFO] : Configuration changes are not done for the Application Node : \""+application+"\",which  does not exists");
                           continue;
                        }
                      String delim = getDelimiter(parameter);
                      if(delim.equals("%") && parameter.startsWith("AppJavaOption"))
                        {
                           // Starts as a separator but is overwritten below with the rebuilt
                           // AppJavaOption string.
                           String outputstring = ",";
                           String origPlatformString = LauncherUpdateUtils.getValue(root,application,"AppJavaOption");
                           Hashtable splatformProp = LauncherUpdateUtils.getHash(LauncherUpdateUtils.splitString(origPlatformString," "));
                           String key = parameter.substring(pVal+1,parameter.length());
                           String val = (String)splatformProp.get(key);
                           Vector origPVector = LauncherUpdateUtils.splitString(val,",");
                           // removeElement also matches an item that carries the list's opening or
                           // closing quote.
                           Vector pvector = removeElement(origPVector,value);
                           String newVal = LauncherUpdateUtils.combine(pvector,",");
                           splatformProp.put(key,newVal);
                           outputstring = LauncherUpdateUtils.getString(splatformProp,"=");
                           origString =outputstring ;
                           parameter = "AppJavaOption";
                        }
                      else if(delim.equals("%") && ! parameter.startsWith("AppJavaOption"))
                        {
                          // For names without a fixed delimiter, the data element must supply one
                          // in its delimiter attribute. Without it, origString is written back
                          // unchanged.
                          delim = (String) attributes.get("delimiter");
                          if(delim == null)
                            {
                               System.err.println("DEBUG : unknown node is trying to remove so discard this");
                            }
                          else
                            {
                               Vector origVector = LauncherUpdateUtils.splitString(origString,delim);
                               // Vector.remove(Object) drops only the first equal item, so a value
                               // listed twice keeps one copy: "a;b;a" minus "a" keeps b and the
                               // second a.
                               if(origVector.contains(value))
                                 origVector.remove(value);
                               String output = LauncherUpdateUtils.combine(origVector,delim);
                               origString = output;
                            }  
                        }
                      else
                        {
                           Vector origVector = LauncherUpdateUtils.splitString(origString,delim);
                           // Same first-match removal as above, using the fixed delimiter for
                           // Classpath, AppJavaOption or codebase.
                           if(origVector.contains(value))
                             origVector.remove(value);
                           String output = LauncherUpdateUtils.combine(origVector,delim);
                           origString = output;
                        }
                      Node node1 = LauncherUpdateUtils.getPropKeyNode(appNode,parameter);
                      // The value attribute is rewritten whenever origString is non-null, even
                      // when nothing was removed.
                      if(origString != null )
                        ((Element)node1).setAttribute("value",origString);
                   }
              }
           }
         // The file is saved once, after all data elements have been handled, so nothing is
         // written for a list that fails partway.
         try
         {
            XMLUtil.saveFile(file,xmlDoc);
         }
         catch(Exception e)
         {
            // Deleting the backup clears the already-updated marker, so the next run reapplies the
            // changes to the unsaved original.
            deleteBackUpFile(bakdir,node);
            throw new ConfUpgradeException(e.getMessage());
         }
         return true;
      }
      catch(Exception e)
      {
         // A failure after the backup was made removes it, so the update is retried on the next run.
         if(backedUp)
           deleteBackUpFile(bakdir,node);
         throw new ConfUpgradeException(e.getMessage());
      }
   }

   public boolean isNodeUpdated()
   {
      return false;
   }
   /**
    * Must run first: it resolves the file under sourceDir and fills file, xmlDoc and root, which
    * every later step reads.
    */
   private void initVariables(File sourceDir,ConfNode node)
   {
      String fileName = node.getFilePath();
      file = sourceDir.getAbsolutePath()+File.separator+fileName;
      xmlDoc = XMLUtil.parse(new File(file));
      root = xmlDoc.getDocumentElement();
   }
   /**
    * The backup file's existence is the only record of a finished update: present means skip,
    * absent means update.
    */
   private boolean needToUpdate(File bakdir,ConfNode node)
   {
      String nodefileName= node.getFilePath();
      String path = bakdir.getAbsolutePath()+File.separator+nodefileName;
      File confFile = new File(path);
      if(confFile.exists())
        return false;
      else
        return true;
   }
   /**
    * Copies the file into bakDir under the node's path attribute and name, creating directories as
    * needed. Failures are only printed, never thrown.
    */
   private void createBackup(File fileName,File bakDir,ConfNode node)
   {
      String bakFileName = node.getName();
      String reletivePath = node.getAttribute("path");
      try
      {
         File destination = new File(bakDir.getAbsolutePath()+File.separator+reletivePath);
         if(!destination.exists())
           destination.mkdirs();
         reletivePath = destination.toString()+File.separator+bakFileName;
         NarUtils.copyFile(fileName,new File(reletivePath));
      }
      catch(Exception e)
      {
         System.err.println("Exception while creating Backup  for "+bakFileName+" -  "+e); 
      }
   }
   /**
    * Removes the file at bakdir plus the node's file path. The result of File.delete is not
    * checked, so a missing file is ignored.
    */
   private void deleteBackUpFile(File bakDirectory,ConfNode node)
   {
      String bakName = node.getFilePath();
      bakName = bakDirectory.getAbsolutePath()+File.separator+bakName;
      File bakfile = new File(bakName);
      bakfile.delete();
   }
   /**
    * Removes appname from a comma-split list. An exact match is simply removed. Otherwise, an
    * entry that is appname with a leading quote, or with a closing quote, is removed, and its
    * quote moves onto the first or last remaining item, which is then re-added at the end. Both
    * paths return through adjustQuotes.
    */
   private Vector removeElement(Vector vector,String appname)
   {
      if(vector.contains(appname))
        {
           vector.remove(appname);
           return LauncherUpdateUtils.adjustQuotes(vector);
        }
      else
        {
           Enumeration en = vector.elements();
           while(en.hasMoreElements())
             {
                String val = (String) en.nextElement();
                if(val.startsWith("\""))
                  {
                     // Example: for ["\"p","q"] and appname p, "\"p" is removed, q is taken as the
                     // first item and re-added as "\"q".
                     int e = val.length();
                     String val1 = val.substring(1,e);
                     if(val1.equals(appname))
                       {
                          vector.remove(val);
                          String pth = (String)vector.firstElement();
                          vector.remove(pth);
                          pth = "\""+pth;
                          vector.addElement(pth);
                       }
                  }
                else if(val.endsWith("\""))
                  {
                     
                     // Only the text up to the first quote is compared, so "q\"" matches q.
                     String val1 = val.substring(0,val.indexOf("\""));
                      if(val1.equals(appname))
                        {
                           vector.remove(val);
                           String pth = (String)vector.lastElement();
                           vector.remove(pth);
                           pth = pth+"\"";
                           vector.addElement(pth);
                       }
                  }
             }
           return LauncherUpdateUtils.adjustQuotes(vector);
        }
   }
   /**
    * Names are matched exactly and case-sensitively. "%" marks any other parameter, which has no
    * fixed delimiter.
    */
   private String getDelimiter(String prop)
   {
      if(prop.equals("Classpath"))
        return ";";
      else if(prop.equals("AppJavaOption"))
        return " ";
      else if(prop.equals("codebase"))
        return ",";
      else
        return "%";
   }
   /**
    * Inserts attribVal into the comma-separated AppList value at index pos. pos must lie between 0
    * and the list size, or insertElementAt throws.
    */
   private void addIntoAppList(Node appNode,String attribVal,int pos)
   {
      // Get AppList Node
      Node app_listNode = getAppListNode(appNode);
      // Get value from AppListNode
      Hashtable appListAtt  = XMLUtil.getAttributeList(app_listNode);
      String appValue = (String)appListAtt.get("value");
      Vector appVect = LauncherUpdateUtils.splitString(appValue,",");
      appVect.insertElementAt(attribVal,pos);
      appValue = LauncherUpdateUtils.combine(appVect,",");
      ((Element)app_listNode).setAttribute("value",appValue);
   }
   /**
    * Removes every occurrence of each given name from AppList and writes the joined list back.
    */
   private void removeFromAppList(Node appNode,Vector name)
   {
      Node app_listNode = getAppListNode(appNode);
      Hashtable appListAtt  = XMLUtil.getAttributeList(app_listNode);
      String appValue = (String)appListAtt.get("value");
      Vector appVect = LauncherUpdateUtils.splitString(appValue,",");
      appVect.removeAll(name);
      appValue = LauncherUpdateUtils.combine(appVect,",");
      ((Element)app_listNode).setAttribute("value",appValue);
   }
   /**
    * Returns the 0-based position of name in AppList, or the number of entries when it is absent,
    * so an insertion there appends at the end. Example: "A,B,C" gives 1 for B and 3 for D.
    */
   private int findCountFromAppList(Node appNode,String name)
   {
      // This will return the index of the name in the string value
      Node app_listNode = getAppListNode(appNode);
      Hashtable appListAtt  = XMLUtil.getAttributeList(app_listNode);
      String appValue = (String)appListAtt.get("value");
      StringTokenizer tok = new StringTokenizer(appValue,",");
      int max = tok.countTokens();
      for(int j =0;j<max;j++)
        {
           String val = tok.nextToken();
           if(val.equals(name))
             return j;
        }
      return max;
   }
   /**
    * Scans only the direct children of the given node for the first one whose name attribute is
    * AppList. Children without attributes are skipped, and null is returned when none match.
    */
   private Node getAppListNode(Node appNode)
   {
      Enumeration child = XMLUtil.getChildren(appNode);
      while(child.hasMoreElements())
        {
           Node nappNode = (Node) child.nextElement();
           if(nappNode == null)
             continue;
           Hashtable natt = XMLUtil.getAttributeList(nappNode);
           if(natt == null)
             continue;
           if(((String)natt.get("name")).equals("AppList"))
             return nappNode;
           else
             continue;
        }
      if(debug)
        System.out.println("getAppList returns null ");
      return null;
   }
   /**
    * Has an empty body, so running the class directly does nothing.
    */
   public static void main(String[] args)
   {
      
   }
}
