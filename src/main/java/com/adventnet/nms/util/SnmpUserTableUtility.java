package com.adventnet.nms.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Keeps the SNMPv3 user settings of the seed file (authentication and privacy protocols and
 * passwords, by USERNAME) out of conf/seed.file: insertIntoUserTable takes them out of a seed tree
 * into the server's user table, selectFromUserTable puts them back into a tree handed to a client,
 * deleteFromUserTable drops the users a tree names.
 */
public class SnmpUserTableUtility
{
    /** Attribute that names the SNMPv3 user of a seed entry. */
    public static final String USER_NAME = "USERNAME"; //NO I18N

    /** Attributes of a seed entry that belong to the user table. */
    static final String[] V3_ATTRIBUTES = {
        "SECURITY_LEVEL", "AUTH_PROTOCOL", "AUTH_PASSWORD", "PRIV_PROTOCOL", "PRIV_PASSWORD", "ENGINE_ID" //NO I18N
    };

    /**
     * Keyed by user name. All entries naming a user share one row.
     */
    private static final Hashtable userTable = new Hashtable();

    /** Moves the v3 settings of every entry of the tree into the user table. */
    public static void insertIntoUserTable(XMLNode node)
    {
        if (node == null) return;
        String user = (String)node.getAttribute(USER_NAME);
        // An entry with an empty user name keeps its v3 attributes in the tree.
        if (user != null && !user.equals("")) {
            Properties p = new Properties();
            for (int i = 0; i < V3_ATTRIBUTES.length; i++) {
                Object value = node.getAttribute(V3_ATTRIBUTES[i]);
                if (value != null) {
                    p.setProperty(V3_ATTRIBUTES[i], value.toString());
                    // Taking the attribute off the tree is what keeps the setting out of a file
                    // written from that tree.
                    node.removeAttribute(V3_ATTRIBUTES[i]);
                }
            }
            // An entry with only USERNAME stores nothing, so that user's earlier settings stay.
            // Otherwise the new settings replace the old row as a whole.
            if (!p.isEmpty()) userTable.put(user, p);
        }
        for (Enumeration e = node.getChildNodes().elements(); e.hasMoreElements();) {
            insertIntoUserTable((XMLNode)e.nextElement());
        }
    }

    /** Copies the stored v3 settings back into every entry of the tree that names a user. */
    public static void selectFromUserTable(XMLNode node)
    {
        if (node == null) return;
        String user = (String)node.getAttribute(USER_NAME);
        // Stored values overwrite attributes already on the entry. A user with no stored row is
        // left as it is.
        if (user != null) {
            Properties p = (Properties)userTable.get(user);
            if (p != null) {
                for (Enumeration e = p.keys(); e.hasMoreElements();) {
                    String key = (String)e.nextElement();
                    node.setAttribute(key, p.getProperty(key));
                }
            }
        }
        for (Enumeration e = node.getChildNodes().elements(); e.hasMoreElements();) {
            selectFromUserTable((XMLNode)e.nextElement());
        }
    }

    /** Removes from the user table every user the tree names. */
    public static void deleteFromUserTable(XMLNode node)
    {
        if (node == null) return;
        String user = (String)node.getAttribute(USER_NAME);
        // Dropping the row removes the settings for every entry that names this user, not just
        // this one.
        if (user != null) userTable.remove(user);
        for (Enumeration e = node.getChildNodes().elements(); e.hasMoreElements();) {
            deleteFromUserTable((XMLNode)e.nextElement());
        }
    }
}
