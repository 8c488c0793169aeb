/*
 * Applies key/value changes to one XML conf file under <installDir>/conf, named by the name
 * attribute of the given node. Each child of that node names a section of the file's root. Its add
 * entries set attributes the section lacks, and its update entries replace attributes whose
 * current value differs. The file is copied into <backupDir>/conf just before the first change,
 * and the edited tree is written back only when a change was made.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SeedFileConfUpdater implements ConfChanges
{
    /**
     * Set once any change is made and never reset, so on a reused instance it carries over into
     * later calls.
     */
    boolean returnVal = false;
    boolean firstTime = true;

    public boolean updateChanges(XMLNode nodeEx, String installDir, File backupDir)
    {
        String file = (String) nodeEx.getAttribute("name");
        String absConfFilePath = installDir + File.separator + "conf" + File.separator + file;
        File confFile = new File(absConfFilePath);
        // Local flag that shadows the field, so each call makes at most one backup, taken before
        // its first change.
        boolean firstTime = true;

        // Creating the backUp directory
        File backUpDir = new File(backupDir.toString() + File.separator + "conf");
        if (!backUpDir.exists())
        {
            backUpDir.mkdirs();
        }
        // Preparing the backup FileName
        String backUpFileName = backUpDir.toString() + File.separator + file;
        File backUpFile = new File(backUpFileName);

        XMLDataReader xdr = new XMLDataReader(absConfFilePath, false);
        XMLNode root = xdr.getRootNode();
        // An unreadable file returns false with no backup, though the backup directory may already
        // have been created.
        if (root == null)
        {
            return false;
        }

        try
        {
            Vector children = nodeEx.getChildNodes();
            int childrenSz = children.size();
            for (int k = 0 ;k < childrenSz ; k++)
            {
                XMLNode section = (XMLNode) children.elementAt(k);
                String sectionName = (String) section.getAttribute("name");
                Enumeration rootNode = (root.getChildNodes()).elements();
                XMLNode sectionNode = null;
                // If no section matches, sectionNode stays null and the section is skipped.
                while (rootNode.hasMoreElements())
                {
                    XMLNode candidate = (XMLNode)rootNode.nextElement();
                    // Comment nodes are skipped. The section name is trimmed but the node name is
                    // compared as it is, and the first match wins.
                    if (candidate.getNodeType() != XMLNode.COMMENT)
                    {
                        if (sectionName.trim().equals(candidate.getNodeName()))
                        {
                            sectionNode = candidate;
                            break;
                        }
                    }
                }
                if (sectionNode == null)
                {
                    continue;
                }
                // sectionNode proceeding
                Hashtable sectionNodeAnnotations = sectionNode.getAttributeList();
                Vector childContainer = section.getChildNodes();
                int childContainerSize = childContainer.size();
                for (int l = 0; l < childContainerSize; l++)
                {
                    XMLNode conDetail = (XMLNode) childContainer.elementAt(l);
                    String nodeName = conDetail.getNodeName();
                    if (nodeName.equals("add"))
                    {
                        // Get all the conf Nodes.
                        Vector conDetailChildren = conDetail.getChildNodes();
                        int conDetailChildrenSize = conDetailChildren.size();

                        for (int m = 0; m < conDetailChildrenSize; m++)
                        {
                            Hashtable table = ((XMLNode) conDetailChildren.elementAt(m)).getAttributeList();
                            String _key = (String) table.get("key");
                            String _value = (String) table.get("value");

                            // add never overwrites: a key already on the section keeps its value,
                            // whatever the new value is.
                            if (!sectionNodeAnnotations.containsKey(_key))
                            {
                                if (firstTime) {
                                    NarUtils.copyFile(confFile, backUpFile);
                                    System.out.println("Backup created successfully" + confFile.toString());
                                    firstTime = false;
                                    returnVal = true;
                                }
                                sectionNode.setAttribute(_key, _value);
                            }
                        }
                    } else if (nodeName.equals("update"))
                    {
                        // Compare and replace the previous Value
                        Vector conDetailChildren = conDetail.getChildNodes();
                        int conDetailChildrenSize = conDetailChildren.size();
                        // Compare the values and replace the changed ones
                        for (int m = 0; m < conDetailChildrenSize; m++)
                        {
                            Hashtable table = ((XMLNode) (conDetailChildren.elementAt(m))).getAttributeList();
                            String _key = (String) table.get("key");
                            String _updated = (String) table.get("updated");
                            String _onServer = (String) sectionNodeAnnotations.get(_key);
                            // update only changes keys already present. A key at 30 in the file
                            // with updated 60 becomes 60, while a key absent from the section is
                            // skipped, not added.
                            if ((_onServer != null) && (_onServer.equals(_updated) == false))
                            {
                                if (firstTime) {
                                    NarUtils.copyFile(confFile, backUpFile);
                                    System.out.println("Backup created successfully" + confFile.toString());
                                    firstTime = false;
                                    returnVal = true;
                                }
                                sectionNode.setAttribute(_key, _updated);
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            // Any exception returns false without writing, although the backup may already exist
            // and the tree may be partly edited.
            e.printStackTrace();
            return false;
        }
        if (returnVal)
        {
            XMLDataWriter xdw = new XMLDataWriter(absConfFilePath, root);
        }
        return returnVal;
    }
}
