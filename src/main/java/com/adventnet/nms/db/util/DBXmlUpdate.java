package com.adventnet.nms.db.util;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Fills a user's panel tree (DBXmlUtility) from a tree file the first time the user logs in: the
 * file is users/<user>/<file> under the NMS home, else conf/<file>; it holds a TREE element with
 * nested NODE elements (as TreeAPI writes them) whose attributes are the node's properties (ID or
 * NODEID, NODE-TYPE or NODETYPE, MODULE-NAME and the panel properties). A user who already has a
 * tree keeps it.
 */
public class DBXmlUpdate
{
    /**
     * Every instance works on the DBXmlUtility that DBXmlUtility.getInstance gives for this
     * connection.
     */
    private DBXmlUtility dbUtility = null;

    public DBXmlUpdate(Connection conn)
    {
        dbUtility = DBXmlUtility.getInstance(conn);
    }

    /**
     * Loads the tree file for the user, unless the user has a tree.
     * @return false when there was nothing to load
     */
    public boolean updateDB(String userName, String fileName) throws NmsStorageException, UserTransactionException
    {
        // A user with any tree data is left as is, so the file is read only while the user has no
        // tree.
        if (dbUtility.isDataExist(userName))
        {
            return false;
        }
        File file = new File(PureUtils.rootDir + File.separator + "users" + File.separator + userName + File.separator + fileName); //NO I18N
        // A file in the user's own folder takes precedence over the shared one in conf.
        if (!file.exists())
        {
            file = new File(PureUtils.rootDir + File.separator + "conf" + File.separator + fileName); //NO I18N
        }
        if (!file.exists())
        {
            return false;
        }
        XMLNode root = new XMLDataReader(file.getPath(), false).getRootNode();
        if (root == null)
        {
            throw new NmsStorageException("Unable to read the tree file " + file, null);
        }
        // Top-level nodes get no PARENT; the recursion hands each child its parent's ID.
        addChildren(userName, root, null);
        return true;
    }

    private void addChildren(String userName, XMLNode node, String parent) throws NmsStorageException
    {
        // Each node records the sibling stored just before it, and the first sibling on every
        // level gets START. For siblings A, B, C: A gets START, B gets A, C gets B.
        String previous = "START"; //NO I18N
        for (Enumeration e = node.children(); e.hasMoreElements();)
        {
            XMLNode child = (XMLNode) e.nextElement();
            // Elements other than NODE are skipped together with everything nested in them.
            if (child.getNodeType() != XMLNode.ELEMENT || !"NODE".equals(child.getNodeName())) //NO I18N
            {
                continue;
            }
            Properties props = new Properties();
            Hashtable attrs = child.getAttributeList();
            if (attrs != null)
            {
                for (Enumeration a = attrs.keys(); a.hasMoreElements();)
                {
                    String key = (String) a.nextElement();
                    props.setProperty(key, String.valueOf(attrs.get(key)));
                }
            }
            String id = rename(props, "NODEID", "ID"); //NO I18N
            // A node with neither ID nor NODEID is dropped with its whole subtree, since the
            // recursion below is never reached.
            if (id == null)
            {
                continue;
            }
            rename(props, "NODETYPE", "NODE-TYPE"); //NO I18N
            rename(props, "MODULENAME", "MODULE-NAME"); //NO I18N
            // The owner is userName, and DISABLED is only the display mark TreeAPI writes, so
            // neither is stored from the file.
            props.remove("USERNAME"); //NO I18N
            props.remove("DISABLED"); //NO I18N
            props.setProperty("PREVIOUS-NODE", previous); //NO I18N
            if (parent != null)
            {
                props.setProperty("PARENT", parent); //NO I18N
            }
            else
            {
                // A PARENT attribute in the file is dropped at the top level, so the node stays a
                // root.
                props.remove("PARENT"); //NO I18N
            }
            // The parent is stored before any of its children.
            dbUtility.updateNode(id, userName, props);
            addChildren(userName, child, id);
            previous = id;
        }
    }

    /** Moves the value of oldKey to newKey (unless newKey is set); returns the value of newKey. */
    private static String rename(Properties props, String oldKey, String newKey)
    {
        // The old key is removed even when newKey already has a value, so only newKey remains.
        String old = (String) props.remove(oldKey);
        if (props.getProperty(newKey) == null && old != null)
        {
            props.setProperty(newKey, old);
        }
        return props.getProperty(newKey);
    }
}
