/*
 * Adds missing FILE and DIR entries to the DownloadFiles.xml file in the conf folder of a backup
 * directory. updateChanges checks the CONF-FILE node, collects the requested entries from its
 * PARAMETER_ADDED children into entriesToAdd, copies the current file to the backup location, and
 * only then parses and edits the file. Entries are appended under the SERVER-FILES and
 * CLIENT-FILES sections, and the file is rewritten only when at least one entry was appended.
 * entriesToAdd is never cleared, so entries collected in earlier calls on the same instance are
 * applied again.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DownloadFilesChanges implements ConfChanges {

  private XMLDataReader dataReader  = null;
  // server files, server dirs, client files, client dirs
  private ArrayList[] entriesToAdd = {new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList()};

  public DownloadFilesChanges ()   {
  }
  
  public boolean updateChanges(XMLNode node, String backupDir, File confBackUpPath) {
    
    // Ensures a trailing separator so the "conf" segment joins cleanly, e.g. "/opt/home" becomes
    // "/opt/home/" and then "/opt/home/conf/DownloadFiles.xml".
    if( !backupDir.endsWith(File.separator) )   {
      backupDir = backupDir + File.separator;
    }

    // Only a CONF-FILE node is processed; a null node or any other node name aborts the update
    // with false.
    if( node != null  &&  node.getNodeName().trim().equals("CONF-FILE") ) {
        String fileName = (String)node.getAttribute("name");
        // A CONF-FILE node for some other file is not this handler's job, so it returns true
        // without reading or changing anything.
        if( fileName.trim().equals("DownloadFiles.xml") )   {
        String confFilePath = backupDir + "conf" + File.separator + fileName;
          printOutputMessage("Updating Configuration Information in the file : "+confFilePath);   
          // The order matters: entries must be loaded before updateTheChanges reads entriesToAdd,
          // and the backup runs before the file is rewritten so it captures the unmodified
          // content.
          loadEntriesToAdd(node); 
          backUpOldFile(backupDir,"DownloadFiles.xml",confBackUpPath);
          return updateTheChanges(backupDir+"conf"+File.separator+"DownloadFiles.xml");
        }
        else {
          return true;
        }
    }   
    else {
      printErrorMessage("The data node received is null or invalid. Aborting conf updation process.");
      return false;
    }
  }

  /**
   * Parses the file with DOM, finds the two sections and merges the pending entries into them. Any
   * parse, I/O or transform failure prints a stack trace and returns false; otherwise it returns
   * true, even when nothing was added.
   */
  private boolean updateTheChanges(String confFilePath) {
    try {      
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder        = factory.newDocumentBuilder();
      Document document              = builder.parse(confFilePath);
      NodeList children              = document.getDocumentElement().getChildNodes();
      Node serverFiles               = null;
      Node clientFiles               = null;
      Node child                     = null;
      
      // Only direct element children of the root are examined; if a section name appears twice,
      // the later element wins.
      for( int i = 0; i < children.getLength(); i++ )   {
        child = children.item(i);
        if( child.getNodeType() == Node.ELEMENT_NODE )   {
          if( child.getNodeName().equals("SERVER-FILES") )   {
            serverFiles = child;
          }
          else if( child.getNodeName().equals("CLIENT-FILES") )   {
            clientFiles = child;
          }
        }
      }

      // Index pairs follow the entriesToAdd layout: 0 and 1 are server files and dirs, 2 and 3 are
      // client files and dirs.
      boolean addedToServer = checkAddNewEntries(document, serverFiles, entriesToAdd[0],entriesToAdd[1]);
      boolean addedToClient = checkAddNewEntries(document, clientFiles, entriesToAdd[2],entriesToAdd[3]);

      // Skipping the write when nothing was appended leaves an already up-to-date file
      // byte-for-byte unchanged.
      if( addedToServer || addedToClient )   {
        writeToXML( document, new OutputStreamWriter(new FileOutputStream(confFilePath)) );
      }
    }   
    catch( Exception e )   {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * For each requested name, scans the section's FILE (or DIR) elements for a text child whose
   * trimmed value equals it, and appends a new element when none matches. A null section returns
   * false, so entries for an absent section are silently dropped rather than creating the section.
   */
  private boolean checkAddNewEntries( Document document, Node tagNode, ArrayList files, ArrayList dirs )   {
    boolean added  = false;
    if( tagNode == null )   {
      return false;
    }
    NodeList children = tagNode.getChildNodes();
    
    if( files != null )  {
      for( int i = 0; i < files.size(); i++ )   {
        String fileEntry = (String)files.get(i);
        boolean hasEntry = false;
        for( int j = 0; j < children.getLength(); j++ )   {
          Node child = children.item(j);
          if( child.getNodeType() == Node.ELEMENT_NODE  &&  child.getNodeName().equals("FILE") )   {
            NodeList entryChildren = child.getChildNodes();
            for( int k = 0; k < entryChildren.getLength(); k++)   {
              Node entryFile = entryChildren.item(k);
              // The document text is trimmed before comparing, so "<FILE> lib/a.jar </FILE>"
              // matches the entry "lib/a.jar", which was itself trimmed when loaded.
              if( entryFile.getNodeType() == Node.TEXT_NODE  &&  entryFile.getNodeValue().trim().equals(fileEntry) )   {
                hasEntry = true;
                break;
              }
            }
          }
        }
        
        // The DOM child list is live, so an element appended here is visible to the checks for
        // later names in the same call.
        if( !hasEntry )   {
          Element element = document.createElement("FILE");
          element.appendChild(document.createTextNode(fileEntry));
          tagNode.appendChild(element);
          added  = true;
        }
      }
    }

    if( dirs != null )  {
      for( int i = 0; i < dirs.size(); i++ )   {
        String dirEntry = (String)dirs.get(i);
        boolean hasEntry = false;
        for( int j = 0; j < children.getLength(); j++ )   {
          Node child = children.item(j);
          if( child.getNodeType() == Node.ELEMENT_NODE  &&  child.getNodeName().equals("DIR") )   {
            NodeList entryChildren = child.getChildNodes();
            for( int k = 0; k < entryChildren.getLength(); k++)   {
              Node entryDir = entryChildren.item(k);
              if( entryDir.getNodeType() == Node.TEXT_NODE  &&  entryDir.getNodeValue().trim().equals(dirEntry) )   {
                hasEntry = true;
                break;
              }
            }
          }
        }
        
        if( !hasEntry )   {
          Element element = document.createElement("DIR");
          element.appendChild(document.createTextNode(dirEntry));
          tagNode.appendChild(element);
          added  = true;
        }
      }
    }

    return added;
  }

  /**
   * Walks PARAMETER_ADDED, then SERVER-FILES or CLIENT-FILES, then FILE or DIR elements, and
   * stores each trimmed NAME attribute in the matching entriesToAdd list. The contains check keeps
   * each list free of duplicates across repeated requests and calls.
   */
  private void loadEntriesToAdd(XMLNode node)   {

    printOutputMessage("Loading the details of entries to be added.");

    Vector nodes       = node.getChildNodes();
    
    for( int count = 0; count < nodes.size(); count++ )   {
      XMLNode child = (XMLNode)nodes.elementAt(count);

      if( child.getNodeType() == Node.ELEMENT_NODE  &&  child.getNodeName().equals("PARAMETER_ADDED") )   {
        Vector grandChildren = child.getChildNodes();
        for( int childCount = 0; childCount < grandChildren.size(); childCount++ )   {
          XMLNode grandChild  = (XMLNode)grandChildren.elementAt(childCount);
          if( grandChild.getNodeType() == Node.ELEMENT_NODE ) {
            if( grandChild.getNodeName().equals("SERVER-FILES") )   {
              Vector fileEntries = grandChild.getChildNodes();
              for( int i = 0; i < fileEntries.size(); i++ )   {
                XMLNode fileEntry  = (XMLNode)fileEntries.elementAt(i);
                if( fileEntry.getNodeType() == Node.ELEMENT_NODE )   {
                // The NAME attribute is read and trimmed for every element child before the FILE
                // or DIR test, so an element of any other name is still read here but then
                // ignored.
                String entryName = ((String)fileEntry.getAttribute("NAME")).trim();
                  if( fileEntry.getNodeName().equals("FILE") )   {
                    if( !entriesToAdd[0].contains(entryName)) {
                      entriesToAdd[0].add(entryName);
                    }
                  }
                  else if( fileEntry.getNodeName().equals("DIR") )   {
                    if( !entriesToAdd[1].contains(entryName)) {
                      entriesToAdd[1].add(entryName);
                    }
                  }
                }
              }
            }
            else if( grandChild.getNodeName().equals("CLIENT-FILES") )   {
              Vector fileEntries = grandChild.getChildNodes();
              for( int i = 0; i < fileEntries.size(); i++ )   {
                XMLNode fileEntry  = (XMLNode)fileEntries.elementAt(i);
                if( fileEntry.getNodeType() == Node.ELEMENT_NODE )   {
                  String entryName = ((String)fileEntry.getAttribute("NAME")).trim();
                  if( fileEntry.getNodeName().equals("FILE") )   {
                    if( !entriesToAdd[2].contains(entryName)) {
                      entriesToAdd[2].add(entryName);
                    }
                  }
                  else if( fileEntry.getNodeName().equals("DIR") )   {
                    if( !entriesToAdd[3].contains(entryName)) {
                      entriesToAdd[3].add(entryName);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Serializes the root element with indentation back to the given writer and then flushes and
   * closes it. A transform failure propagates to updateTheChanges, which reports it as false; only
   * a failure while closing is caught here.
   */
  private void writeToXML( Document document, OutputStreamWriter outputStream ) throws Exception   {
    TransformerFactory tFactory = TransformerFactory.newInstance();
    Transformer transformer     = tFactory.newTransformer();
    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
    transformer.setOutputProperty(OutputKeys.INDENT,"yes");
    transformer.transform(new javax.xml.transform.dom.DOMSource(document.getDocumentElement()),  new javax.xml.transform.stream.StreamResult( outputStream ));
    try {
      if(outputStream  !=  null) {
        outputStream.flush();
        outputStream.close();
      }
    } catch (IOException e) {
      printErrorMessage("Exception while writing in XML file.",e);
    }

    printOutputMessage("Succesfully updated the conf file.");
  }
  
  /**
   * Copies the conf file line by line into the conf folder under confBackUpPath, keeping the same
   * file name. Line endings in the copy come from the platform's println rather than from the
   * source file.
   */
  private void backUpOldFile(String backupDir, String confFileName, File confBackUpPath) {
    String fileTobeBackUp = backupDir+"conf"+File.separator+confFileName; 
    String fileToWrite    = confBackUpPath.getAbsolutePath()+File.separator+"conf"+File.separator+confFileName;
    BufferedReader reader = null;
    PrintWriter writer = null;
    try {
      File writeFile = new File(fileToWrite);
      // An existing backup is never overwritten, so rerunning the update keeps the copy taken
      // before the first modification.
      if( writeFile.exists() ) {
        printOutputMessage("Already the file has been backed up. Aborting backup process.");
        return;
      }
      reader   = new BufferedReader(new FileReader(new File(fileTobeBackUp)));
      writer = new PrintWriter(new BufferedWriter(new FileWriter(writeFile)));
      String lineToWrite;
      lineToWrite = reader.readLine();
      while (lineToWrite != null) {
        writer.println(lineToWrite);
        lineToWrite = reader.readLine();
      }
      writer.flush();
    }
    
    catch( IOException ioe ) {
      printErrorMessage("Exception while taking backup.",ioe);
    }
    finally  {
      
      try { writer.close();
        reader.close();
      }
      catch(Exception e )  {}
   
    }
    printOutputMessage("Succesfully backed up file.");
  }
  
  /**
   * Normal progress goes to standard output with a fixed prefix so these messages can be told
   * apart from other handlers' output.
   */
  private void printOutputMessage( String message )   {
    System.out.println("DOWNLOADFILES : "+message);
  }

  private void printErrorMessage( String message )   {
    printErrorMessage( message,null );
  }

  /**
   * Errors go to standard error with the same prefix, and a stack trace is printed only when a
   * throwable is supplied.
   */
  private void printErrorMessage( String message, Throwable e )   {
    System.err.println("DOWNLOADFILES : "+message);
    if( e != null )   {
      e.printStackTrace();
    }
  }
}
