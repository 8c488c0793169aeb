package com.adventnet.nms.db.util;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.GenericUtility;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Gives a user's panel tree (the PanelTree rows that DBXmlUtility keeps) as XML: a TREE element
 * holding one NODE element a tree node, nested as in the tree and in the stored order, with the
 * node's properties as attributes. Nodes whose OPERATION the user may not perform are treated
 * as the mode says: HIDE leaves them out; DISABLE-AND-ALLOW-CHILDREN marks them DISABLED="true";
 * DISABLE-AND-DISALLOW-CHILDREN marks them and all below them; DISABLE-AND-REMOVE-CHILDREN marks
 * them and leaves out their children.
 */
public class TreeAPI
{
    private DBXmlUtility dbUtility = null;
    private boolean checkOperations = true;

    public TreeAPI(Connection conn)
    {
        this(conn, true);
    }

    /**
     * With checkOperations false, no node is hidden or disabled for the user's operations.
     */
    public TreeAPI(Connection conn, boolean checkOperations)
    {
        dbUtility = DBXmlUtility.getInstance(conn);
        this.checkOperations = checkOperations;
    }

    /**
     * The user's whole tree (nodeID null) or the subtree under nodeID, as XML; null when there
     * is no such node.
     */
    public String getNodeAsStringFromDB(String userName, String nodeID) throws NmsStorageException, UserTransactionException
    {
        return getNodeFromDB(userName, nodeID, null);
    }

    /**
     * As getNodeAsStringFromDB, with mode (HIDE, DISABLE-AND-ALLOW-CHILDREN, ...) telling what to
     * do with the nodes the user may not operate; a null mode shows them all.
     */
    public String getNodeFromDB(String userName, String nodeID, String mode) throws NmsStorageException, UserTransactionException
    {
        Hashtable data = dbUtility.getPanelTreeData(userName);
        // Without data the answer is an empty TREE element.
        if (data == null)
        {
            data = new Hashtable();
        }
        Vector ordered = dbUtility.getOrderedData(userName);
        Hashtable children = new Hashtable();
        Vector roots = new Vector();
        // Ordered IDs go first so that siblings keep their stored order.
        for (Enumeration e = ordered.elements(); e.hasMoreElements();)
        {
            addChild((String) e.nextElement(), data, children, roots);
        }
        // nodes the ordering left out still appear, after their ordered siblings
        for (Enumeration e = data.keys(); e.hasMoreElements();)
        {
            String id = (String) e.nextElement();
            // Among themselves these follow the Hashtable's order, which is not fixed.
            if (!ordered.contains(id))
            {
                addChild(id, data, children, roots);
            }
        }

        String allowed = null;
        // allowed stays null, meaning nothing is checked, when checks are off or no mode is given.
        if (checkOperations && mode != null)
        {
            allowed = GenericUtility.getOperationsForUser(userName);
            if (allowed == null)
            {
                // A user with no operations gets "", so every node with a non-empty OPERATION
                // counts as not allowed.
                allowed = "";
            }
        }

        StringBuffer xml = new StringBuffer("<TREE>\n");
        if (nodeID != null)
        {
            // An unknown nodeID gives null rather than an empty tree.
            if (!data.containsKey(nodeID))
            {
                return null;
            }
            // The requested node is written at depth 1, as a root would be.
            appendNode(xml, nodeID, data, children, mode, allowed, false, 1);
        }
        else
        {
            for (Enumeration e = roots.elements(); e.hasMoreElements();)
            {
                appendNode(xml, (String) e.nextElement(), data, children, mode, allowed, false, 1);
            }
        }
        xml.append("</TREE>\n");
        return xml.toString();
    }

    private void addChild(String id, Hashtable data, Hashtable children, Vector roots)
    {
        Properties p = (Properties) data.get(id);
        if (p == null)
        {
            return;
        }
        String parent = p.getProperty("PARENT");
        // A node whose parent is missing, is the text "null", or is not among the user's nodes is
        // shown as a root.
        if (parent == null || parent.equals("null") || !data.containsKey(parent))
        {
            if (!roots.contains(id))
            {
                roots.addElement(id);
            }
            return;
        }
        Vector v = (Vector) children.get(parent);
        if (v == null)
        {
            v = new Vector();
            children.put(parent, v);
        }
        // Keeps a node from being listed twice under one parent.
        if (!v.contains(id))
        {
            v.addElement(id);
        }
    }

    private void appendNode(StringBuffer xml, String id, Hashtable data, Hashtable children, String mode, String allowed, boolean disabledAbove, int depth)
    {
        Properties p = (Properties) data.get(id);
        boolean disabled = disabledAbove;
        boolean withChildren = true;
        // Children inherit the disabled mark only from a DISABLE-AND-DISALLOW-CHILDREN ancestor.
        boolean disableChildren = disabledAbove;
        String operation = p.getProperty("OPERATION");
        if (allowed != null && operation != null && allowed.indexOf(operation) == -1)
        {
            // A hidden node takes its whole subtree with it.
            if (mode.equals("HIDE"))
            {
                return;
            }
            // Any other mode string acts as DISABLE-AND-ALLOW-CHILDREN: the node is marked and its
            // children are written.
            disabled = true;
            if (mode.equals("DISABLE-AND-DISALLOW-CHILDREN"))
            {
                disableChildren = true;
            }
            else if (mode.equals("DISABLE-AND-REMOVE-CHILDREN"))
            {
                withChildren = false;
            }
        }
        indent(xml, depth);
        xml.append("<NODE");
        for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            // Keys that are not XML names are left out rather than written as malformed
            // attributes.
            if (isName(key))
            {
                xml.append(' ').append(key).append("=\"").append(escape(p.getProperty(key))).append('"');
            }
        }
        if (disabled)
        {
            xml.append(" DISABLED=\"true\"");
        }
        Vector kids = withChildren ? (Vector) children.get(id) : null;
        if (kids == null || kids.isEmpty())
        {
            xml.append("/>\n");
            return;
        }
        xml.append(">\n");
        for (Enumeration e = kids.elements(); e.hasMoreElements();)
        {
            appendNode(xml, (String) e.nextElement(), data, children, mode, allowed, disableChildren, depth + 1);
        }
        indent(xml, depth);
        xml.append("</NODE>\n");
    }

    private static void indent(StringBuffer xml, int depth)
    {
        for (int i = 0; i < depth; i++)
        {
            xml.append("  ");
        }
    }

    /** Only keys that are XML names become attributes. */
    private static boolean isName(String key)
    {
        // Example: "NODE-TYPE" passes; "1ST", "A B" and keys with a colon do not.
        if (key.length() == 0 || !(Character.isLetter(key.charAt(0)) || key.charAt(0) == '_'))
        {
            return false;
        }
        for (int i = 1; i < key.length(); i++)
        {
            char c = key.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.'))
            {
                return false;
            }
        }
        return true;
    }

    private static String escape(String value)
    {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                // Apostrophes are kept as they are, because every value is written inside double
                // quotes.
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
