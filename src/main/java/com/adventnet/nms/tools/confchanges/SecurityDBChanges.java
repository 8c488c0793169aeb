/*
 * Updates the security database file conf/securitydbData.xml under an install directory, driven by
 * a CONF-FILE node such as the one getNode builds. updateChanges loads the file into
 * securityDBNode through initConfVars. It then checks that shared tree to decide which steps to
 * run: a backup copy, replacing the NAMED-AUTH views, adding a USER-CONF section with per-user
 * defaults, and adding Provisioning entries and operations. Every step edits the same in-memory
 * tree, and the edited tree is handed to XMLDataWriter for the path it was read from.
 * revertChanges copies the backup back over the file, taking a present USER-CONF section as the
 * sign that an update happened.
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

public class SecurityDBChanges implements ConfChanges
{
    /**
     * xdr, securityDBNode and filename are filled together by initConfVars. securityDBNode is the
     * shared root that the checks and edit helpers read and change, so initConfVars must run
     * before any of them or they hit a null root.
     */
    XMLDataReader xdr           = null;
    XMLNode securityDBNode      = null;
    String filename             = null;
    /**
     * Set to <backupDir>/conf by updateChanges, which also creates that directory when it is
     * absent.
     */
    File backupConfDir          = null;

    /**
     * Builds the default CONF-FILE node and applies it only when at least one argument is given;
     * the argument values themselves are not read.
     */
    public static void main(String[] args)
    {
        SecurityDBChanges f = new SecurityDBChanges();
        XMLNode fullRevertNode=null;
        fullRevertNode=f.getNode();
        if (args.length>0)
        {
            f.updateChanges(fullRevertNode, "/home/exampleuser", new File("/home/exampleuser/backup"));
        }
    }

    /**
     * Builds the change description that updateChanges consumes. Its PARAMETER_ADDED element's
     * attributes become the defaults for every USER-CONF entry. Its MODIFY_NODE holds five DATA
     * children, the named views that replace the NAMED-AUTH content. These five namedview values
     * match the list isUBVupdated checks, so once they are applied that check reports no further
     * update.
     */
    public XMLNode getNode()
    {
        XMLNode confFileNode = new XMLNode();
        XMLNode paramNode = new XMLNode();
        XMLNode modifyNode = new XMLNode();

        Hashtable paramTable = new Hashtable();
        paramTable.put("passwordage","0");
        paramTable.put("userage","0");
        paramTable.put("userexpirytime","0");
        paramTable.put("passwordexpirytime","0");
        paramTable.put("status","enabled");

        confFileNode.setNodeName("CONF-FILE");
        confFileNode.setNodeType(XMLNode.ELEMENT);
        paramNode.setNodeName("PARAMETER_ADDED");
        paramNode.setNodeType(XMLNode.ELEMENT);
        paramNode.setAttributeList(paramTable);
        confFileNode.addChildNode(paramNode);

        XMLNode aNode = new XMLNode();
        aNode.setNodeType(XMLNode.ELEMENT);
        aNode.setNodeName("DATA");
        aNode.setAttribute("namedview","Events");
        aNode.setAttribute("authorizedview","NULL");

        XMLNode dNode = new XMLNode();
        dNode.setNodeType(XMLNode.ELEMENT);
        dNode.setNodeName("DATA");
        dNode.setAttribute("namedview","Alerts");
        dNode.setAttribute("authorizedview","NULL");

        XMLNode cNode = new XMLNode();
        cNode.setNodeType(XMLNode.ELEMENT);
        cNode.setNodeName("DATA");
        cNode.setAttribute("namedview","Maps");
        cNode.setAttribute("authorizedview","NULL");

        XMLNode eNode = new XMLNode();
        eNode.setNodeType(XMLNode.ELEMENT);
        eNode.setNodeName("DATA");
        eNode.setAttribute("namedview","Stats Admin");
        eNode.setAttribute("authorizedview","NULL");

        XMLNode fNode = new XMLNode();
        fNode.setNodeType(XMLNode.ELEMENT);
        fNode.setNodeName("DATA");
        fNode.setAttribute("namedview","Network Database");
        fNode.setAttribute("authorizedview","NULL");

        modifyNode.setNodeName("MODIFY_NODE");
        modifyNode.addChildNode(aNode);
        modifyNode.addChildNode(dNode);
        modifyNode.addChildNode(cNode);
        modifyNode.addChildNode(eNode);
        modifyNode.addChildNode(fNode);
        confFileNode.addChildNode(modifyNode);
        return confFileNode;
    }

    /**
     * Returns true while the root has no USER-CONF child. addUserAttributes adds that child even
     * when there are no users, so after one run this returns false and the user step is not
     * repeated. revertChanges reads it the same way, as proof that an update was applied.
     */
    private boolean isToBeUpdated()
    {
        XMLNode eachNode=null;
        Vector childVector = securityDBNode.getChildNodes();
        for (int j = 0;j < childVector.size() ; j++ )
        {
            eachNode=(XMLNode) childVector.elementAt(j);
            if (eachNode.getNodeName().equals("USER-CONF"))
                return false;
        }
        return true;
    }

    private void initConfVars(String installDir)
    {
        filename = installDir + File.separator + "conf" + File.separator + "securitydbData.xml";
        xdr = new XMLDataReader(filename, false);
        securityDBNode = xdr.getRootNode();
    }

    /**
     * Returns true when the root has no NAMED-AUTH child, or when the first one lacks any of the
     * five required views. Order and duplicates do not matter because containsAll is used. For
     * example, views Events, Alerts, Maps, Maps lack Stats Admin and Network Database, so
     * containsAll is false and the method returns true.
     */
    private boolean isUBVupdated()
    {
        XMLNode eachNode = null;
        Vector childVector = securityDBNode.getChildNodes();
        for (int j = 0;j < childVector.size() ; j++ )
        {
            eachNode = (XMLNode) childVector.elementAt(j);
            if (eachNode.getNodeName().equals("NAMED-AUTH"))
            {
                Vector namedNodes = eachNode.getChildNodes();
                Vector namedView = new Vector();
                for (int k = 0; k < namedNodes.size(); k++)
                {
                    XMLNode subNode = (XMLNode) namedNodes.elementAt(k);
                    // A DATA child without namedview adds a null, which does not change the
                    // containsAll result against the five non-null names.
                    namedView.addElement((String) subNode.getAttribute("namedview"));
                }
                Vector checkWith = new Vector();
                checkWith.addElement("Events");
                checkWith.addElement("Alerts");
                checkWith.addElement("Maps");
                checkWith.addElement("Stats Admin");
                checkWith.addElement("Network Database");
                boolean _status = namedView.containsAll(checkWith);
                if (_status)
                    return false;
                else
                    return true;
            }
        }
        return true;
    }

    /**
     * Returns true as soon as any child of the first OPERATION-TREE node has parent Provisioning,
     * and false otherwise. updateChanges runs the Provisioning steps only when this returns false.
     */
    public boolean isProvUpdate()
    {
        XMLNode opTreeNode = null;
        Enumeration securityNodes = securityDBNode.children();
        while (securityNodes.hasMoreElements())
        {
            XMLNode eachNode = (XMLNode)securityNodes.nextElement();
            if (eachNode.getNodeName().equals("OPERATION-TREE"))
            {
                opTreeNode = eachNode;
                break;
            }
        }
        Enumeration opNodes =  opTreeNode.children();
        String opString = "Provisioning";
        while (opNodes.hasMoreElements())
        {
            XMLNode eachOpNode = (XMLNode)opNodes.nextElement();
            Hashtable opTable = eachOpNode.getAttributeList();
            if (opTable.get("parent").equals(opString))
                return true;
        }
        System.out.println("No need to update the securitydbData Conf file");
        return false;
    }

    /**
     * Steps run in a fixed order on the shared tree: the backup is taken before any edit, then the
     * view and user steps each write the file, then the Provisioning steps edit the tree. The
     * later checks repeat the backup check's conditions and get the same answers, since
     * createBackup does not touch the tree and addNamedAuthNodes adds no USER-CONF. Always returns
     * true; exceptions caught inside updateProv and addProvNode are printed, not returned.
     */
    public boolean updateChanges(XMLNode nodeEx,String installDir, File backupDir)
    {
        String hardCodeFile = installDir + File.separator + "conf" + File.separator + "securitydbData.xml";
        String bkDir = backupDir + File.separator + "conf";
        File backUpFile = new File(bkDir);
        if (!backUpFile.exists())
            backUpFile.mkdirs();
        backupConfDir = backUpFile;

        File conffile = new File(hardCodeFile);
        initConfVars(installDir);
        // The backup is made once, from the unedited file, whenever either of the two edit steps
        // below will run.
        if(isToBeUpdated() || isUBVupdated())
        {
            System.out.println("File is being updated.");
            createBackup(conffile, backUpFile);
        }

        if(isUBVupdated())
            addNamedAuthNodes(nodeEx, hardCodeFile);

        if(isToBeUpdated())
            addUserAttributes(nodeEx,hardCodeFile);

        // updateProv and addNewOperation only change the in-memory tree. addProvNode ends by
        // writing the whole tree to filename, so it has to stay last for their edits to reach the
        // file.
        if (!isProvUpdate())
        {
            // Adds the Provisioning entries for the Admin group or the root user
            updateProv();

            // To add the newly Added nodes in OPERATION-TREE
            addNewOperation(nodeEx);
            addProvNode(nodeEx);
        }
        return true;
    }

    /**
     * Collects each distinct username attribute from the children of every USER-PASSWD child of
     * the root, in first-seen order. For usernames a, b, a the result is [a, b]. Children without
     * a username contribute at most one null entry.
     */
    private Vector getAllUsers()
    {
        XMLNode eachNode = null;
        Vector childNodes = securityDBNode.getChildNodes();
        Vector userList = new Vector();
        for (int i = 0; i < childNodes.size(); i++)
        {
            eachNode = (XMLNode) childNodes.elementAt(i);
            if (eachNode.getNodeName().equals("USER-PASSWD"))
            {
                Vector _childNode = eachNode.getChildNodes();
                for (int j = 0; j < _childNode.size(); j++)
                {
                    XMLNode ll = (XMLNode) _childNode.elementAt(j);
                    Hashtable ht = ll.getAttributeList();
                    String _userName = (String) ht.get("username");
                    if (!userList.contains(_userName))
                    {
                        userList.addElement(_userName);
                    }
                }
            }
        }
        return userList;
    }

    /**
     * Only a CONF-FILE node is accepted. For each MODIFY_NODE child, every NAMED-AUTH child of the
     * root is emptied and then given the MODIFY_NODE's view nodes, so the old views are replaced
     * rather than merged. The tree is written once after the loop, even when no MODIFY_NODE was
     * present.
     */
    private void addNamedAuthNodes(XMLNode confNode, String hardCodeFile)
    {
        XMLNode eachConfNode = null;
        if (confNode.getNodeName().equals("CONF-FILE"))
        {
            Vector confChildNodes = confNode.getChildNodes();
            int w =  confChildNodes.size();
            for ( int j = 0 ; j < w ; j++)
            {
                eachConfNode = (XMLNode)confChildNodes.elementAt(j);
                XMLNode _newNode = new XMLNode();
                String _nodeName = eachConfNode.getNodeName();
                if (_nodeName.equals("MODIFY_NODE"))
                {
                    // copied: adding a view node below moves it out of this list
                    Vector childNodes = new Vector(eachConfNode.getChildNodes()); // named view nodes
                    XMLNode tempNode;
                    Vector _childNodes = securityDBNode.getChildNodes();
                    for (int y = 0;y < _childNodes.size(); y++)
                    {
                        tempNode=(XMLNode)_childNodes.elementAt(y);
                        if (tempNode.getNodeName().equals("NAMED-AUTH"))
                        {
                            // A copy of the child list is walked, as each delete changes the live one.
                            Vector nodesToDelete=new Vector(tempNode.getChildNodes());
                            for (int z = 0;z < nodesToDelete.size() ; z++ )
                            {
                                tempNode.deleteChildNode((XMLNode)nodesToDelete.elementAt(z));
                            }
                            for (int k = 0; k < childNodes.size() ; k++)
                            {
                                XMLNode aNode=(XMLNode)childNodes.elementAt(k);
                                tempNode.addChildNode(aNode);
                            }
                        }
                    }
                }
            }
            XMLDataWriter xdw = new XMLDataWriter(hardCodeFile, securityDBNode);
            System.out.println("Conf file updated successfully: added NamedAuthNodes..");
        }
        else
            System.err.println("Received node is invalid in NamedAuthNode.");
    }

    /**
     * For each PARAMETER_ADDED child, adds one USER-CONF element to the root holding a DATA entry
     * per user from getAllUsers. Each entry starts with username and ownername NULL, then copies
     * in every PARAMETER_ADDED attribute, which would overwrite those two if the parameters used
     * the same keys. With getNode's table and a user root, the entry has username root, ownername
     * NULL, passwordage 0, userage 0, userexpirytime 0, passwordexpirytime 0 and status enabled.
     */
    private void addUserAttributes(XMLNode confNode, String hardCodeFile)
    {
        if (confNode.getNodeName().equals("CONF-FILE"))
        {
            Vector confVector = confNode.getChildNodes();
            int m =  confVector.size();
            for ( int j = 0 ; j < m ; j++)
            {
                XMLNode eachConfNode = (XMLNode) confVector.elementAt(j);
                XMLNode _newNode = new XMLNode();
                if (eachConfNode.getNodeName().equals("PARAMETER_ADDED"))
                {
                    Hashtable attrTable = eachConfNode.getAttributeList();
                    Vector usersList = getAllUsers();
                    System.out.println("USERS = :" + usersList );
                    _newNode.setNodeName("USER-CONF");
                    _newNode.setNodeType(XMLNode.ELEMENT);
                    String userName=null;
                    String ownerName=null;
                    for (int l = 0; l < usersList.size() ; l++)
                    {
                        XMLNode gNode = new XMLNode();
                        gNode.setNodeName("DATA");
                        gNode.setNodeType(XMLNode.ELEMENT);
                        userName=(String)usersList.elementAt(l);
                        ownerName = null;

                        Hashtable hashInfo = new Hashtable();
                        hashInfo.put("username",userName);
                        hashInfo.put("ownername","NULL");
                        Enumeration keys = attrTable.keys();
                        while (keys.hasMoreElements())
                        {
                            String key  = (String) keys.nextElement();
                            hashInfo.put(key,(String) attrTable.get(key));
                        }
                        gNode.setAttributeList(hashInfo);
                        _newNode.addChildNode(gNode);
                    }
                    // Added even with an empty user list, which is enough to make isToBeUpdated
                    // return false afterwards.
                    securityDBNode.addChildNode(_newNode);
                }
            }
            XMLDataWriter xdw = new XMLDataWriter(hardCodeFile, securityDBNode);
            System.out.println("Conf file updated successfully: added user Attributes.");
        } else
            System.err.println("Received node is invalid in adding user attributes..");
    }

    /**
     * Scans the root's children, keeping the last USER-GROUP, VIEW-GROUP and VIEW-OPERATION node
     * found. If an Admin group exists, it maps Admin to default Admin View and grants that view
     * Provisioning with operationtype 1. Otherwise, if user root is in USER-GROUP, it adds a group
     * default root Group for root, a view default root View for that group, and a Provisioning
     * grant for that view. Edits stay in memory. Any exception, including one from a missing
     * section, is printed, and the rest of updateChanges still runs.
     */
    private void updateProv()
    {
        try
        {
            XMLNode eachNode  = null;
            // For the updating the Admin user in Provisioning
            XMLNode userGroupNode = null;
            XMLNode viewGroupNode = null;
            XMLNode viewOperation = null;
            Enumeration secDbNode = securityDBNode.children();
            while(secDbNode.hasMoreElements())
            {
                eachNode=(XMLNode)secDbNode.nextElement();
                if (eachNode.getNodeName() != null)
                {
                    if (eachNode.getNodeName().equals("USER-GROUP"))
                        userGroupNode = eachNode;
                    else if (eachNode.getNodeName().equals("VIEW-GROUP"))
                        viewGroupNode = eachNode;
                    else if (eachNode.getNodeName().equals("VIEW-OPERATION"))
                        viewOperation = eachNode;
                }
            }
            boolean isAdminGroup = checkForAdminGroup(userGroupNode);
            if (isAdminGroup)
            {
                // Adding the details about the Admin group
                XMLNode data = new XMLNode();
                data.setNodeType(XMLNode.ELEMENT);
                data.setNodeName("DATA");
                data.setAttribute("ownername","NULL");
                data.setAttribute("groupname","Admin");
                data.setAttribute("viewname","default Admin View");
                viewGroupNode.addChildNode(data);

                XMLNode operationDetails = new XMLNode();
                operationDetails.setNodeType(XMLNode.ELEMENT);
                operationDetails.setNodeName("DATA");
                operationDetails.setAttribute("operationname","Provisioning");
                operationDetails.setAttribute("operationtype","1");
                operationDetails.setAttribute("viewname","default Admin View");
                viewOperation.addChildNode(operationDetails);
            }
            else
            {
                /**
                 * For the user root
                 * If there is no Admin group but the user root exists,
                 * this block adds the user root related informations
                 */
                boolean isRootUserPresent = checkForRootUser(userGroupNode);
                if(isRootUserPresent)
                {
                    XMLNode groupData = new XMLNode();
                    groupData.setNodeType(XMLNode.ELEMENT);
                    groupData.setNodeName("DATA");
                    groupData.setAttribute("groupname","default root Group");
                    groupData.setAttribute("ownername","NULL");
                    groupData.setAttribute("username","root");
                    userGroupNode.addChildNode(groupData);

                    XMLNode viewGroupData = new XMLNode() ;
                    viewGroupData.setNodeType(XMLNode.ELEMENT);
                    viewGroupData.setNodeName("DATA");
                    viewGroupData.setAttribute("viewname","default root View");
                    viewGroupData.setAttribute("groupname","default root Group");
                    viewGroupData.setAttribute("ownername","NULL");
                    viewGroupNode.addChildNode(viewGroupData);

                    XMLNode viewOpTreeData = new XMLNode();
                    viewOpTreeData.setNodeType(XMLNode.ELEMENT);
                    viewOpTreeData.setNodeName("DATA");
                    viewOpTreeData.setAttribute("operationtype","1");
                    viewOpTreeData.setAttribute("operationname","Provisioning");
                    viewOpTreeData.setAttribute("viewname","default root View");
                    viewOperation.addChildNode(viewOpTreeData);
                }
            }
        }
        catch (Exception e)
        {
            System.err.println("Error while updating securitydbData " + e);
        }
    }

    /**
     * Returns true on the first USER-GROUP entry whose groupname is Admin, false when none
     * matches.
     */
    private boolean checkForAdminGroup(XMLNode userGroup)
    {
        XMLNode eachNode = null;
        Enumeration internalGroup = userGroup.children();
        while (internalGroup.hasMoreElements())
        {
            eachNode =(XMLNode)internalGroup.nextElement();
            Hashtable hashInfo = eachNode.getAttributeList();
            String groupname = (String)hashInfo.get("groupname");
            if (groupname.equals("Admin"))
                return true;
        }
        return false;
    }

    /**
     * Same scan as checkForAdminGroup, but on the username attribute, looking for root.
     */
    private boolean checkForRootUser(XMLNode userGroupNode)
    {
        XMLNode eachNode = null;
        Enumeration userGroup = userGroupNode.children();
        while (userGroup.hasMoreElements())
        {
            eachNode =(XMLNode)userGroup.nextElement();
            Hashtable _ht = eachNode.getAttributeList();
            String username = (String)_ht.get("username");
            if (username.equals("root"))
               return true;
        }
        return false;
    }

    /**
     * Returns without writing when the root has no NAMED-AUTH child, so in that case the tree
     * edits from updateProv and addNewOperation reach no file here. The NEW-CVS children of the
     * conf node are moved under NAMED-AUTH only if at least one existing view has a namedview
     * other than Provisioning. An empty NAMED-AUTH, or one holding only Provisioning views, gets
     * nothing. The final write covers every edit made to securityDBNode so far.
     */
    private void addProvNode(XMLNode confNode)
    {
        try
        {
            XMLNode eachNode = null ;
            // Adds the NEW-CVS nodes of the conf node to the NAMED-AUTH node
            boolean isAvail = false;
            XMLNode namedNode = getNamedAuthNode();
            if (namedNode == null)
            {
                System.out.println("Could not able to find the NAMED-AUTH node");
                return ;
            }
            Enumeration nameNode = namedNode.children();
            while (nameNode.hasMoreElements())
            {
                eachNode = (XMLNode)nameNode.nextElement();
                Hashtable nodeInfo = eachNode.getAttributeList();
                if (!nodeInfo.get("namedview").equals("Provisioning"))
                    isAvail = true;
            }
            if (isAvail)
            {
                Enumeration confNodes= confNode.children();
                while (confNodes.hasMoreElements())
                {
                    eachNode = (XMLNode)confNodes.nextElement();
                    if ( (eachNode.getNodeName() != null) && (eachNode.getNodeName().equals("NEW-CVS")))
                    {
                        // The child list is copied before the loop because each addChildNode call
                        // can change it.
                        Enumeration confNodes1 = new Vector(eachNode.getChildNodes()).elements();
                        while (confNodes1.hasMoreElements())
                        {
                            namedNode.addChildNode((XMLNode)confNodes1.nextElement());
                        }
                    }
                }
            }
            XMLDataWriter xdw = new XMLDataWriter(filename, securityDBNode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * First NAMED-AUTH child of the root, or null when there is none.
     */
    private XMLNode getNamedAuthNode()
    {
        Enumeration secNodes = securityDBNode.children();
        XMLNode securityNode=null;
        while (secNodes.hasMoreElements())
        {
            securityNode=(XMLNode)secNodes.nextElement();
            if (securityNode.getNodeName().equals("NAMED-AUTH"))
            {
                return securityNode;
            }
        }
        return null;
    }

    /**
     * Copies confFile to a file named securitydbData.xml inside bkupDir, which updateChanges has
     * already created.
     */
    public void createBackup(File confFile, File bkupDir)
    {
        String backUpFile = bkupDir.toString() + File.separator + "securitydbData.xml";
        NarUtils.copyFile(confFile, new File(backUpFile));
        System.out.println("Backup created successfully");
    }

    /**
     * Moves the children of every ADD-OPERATION child of the given node under the first
     * OPERATION-TREE. This is in memory only; writing is left to addProvNode.
     */
    public void addNewOperation(XMLNode child)
    {
        XMLNode opNode = null;
        opNode = getOperationNode();
        if(null ==opNode)
        {
            System.out.println("Could not find OPERATION-TREE node");
            return;
        }
        XMLNode eachChild = null ;
        Enumeration childNode = child.children();
        while (childNode.hasMoreElements())
        {
            eachChild = (XMLNode)childNode.nextElement();
            if (eachChild.getNodeName().equals("ADD-OPERATION"))
            {
                Enumeration location = new Vector(eachChild.getChildNodes()).elements();
                while (location.hasMoreElements())
                {
                    XMLNode tempNode = (XMLNode)location.nextElement();
                    opNode.addChildNode(tempNode);
                }
            }
        }
    }

    /**
     * First OPERATION-TREE child of the root, or null when there is none.
     */
    private XMLNode getOperationNode()
    {
        Enumeration _secNode = securityDBNode.children();
        XMLNode securityNode=null;
        while (_secNode.hasMoreElements())
        {
            securityNode=(XMLNode)_secNode.nextElement();
            if (securityNode.getNodeName().equals("OPERATION-TREE"))
                return securityNode;
        }
        return null;
    }

    /**
     * Restores from <backupDir>/conf, where updateChanges on this instance wrote the backup, or
     * from <installDir>/conf/backup when updateChanges has not run on it.
     */
    public boolean revertChanges(XMLNode revertNode,String installDir)
    {
        // Reloads the file so the check below sees its current contents rather than a tree left by
        // updateChanges.
        initConfVars(installDir);
        // With no USER-CONF section, the user step of updateChanges is taken never to have run, so
        // nothing is restored.
        if(isToBeUpdated())
        {
            System.out.println("There is no change to revert");
            return false;
        }
        System.out.println("In side revertChanges() ");
        String backupFileName = (backupConfDir != null ? backupConfDir.toString() : installDir + File.separator + "conf" + File.separator + "backup") + File.separator + "securitydbData.xml";
        String conf = installDir + File.separator + "conf" + File.separator+"securitydbData.xml";
        // Returns false when the copy reports failure.
        if (!NarUtils.copyFile(new File(backupFileName), new File(conf)))
            return false;
        System.out.println("Conf file is successfuly reverted");
        return true;
    }
}
