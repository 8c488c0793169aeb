package com.adventnet.nms.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads the XML seed file (conf/seed.file) and gives SeedReader and DiscoveryAPI the attributes of
 * its elements: the root is SEED, its children are the sections (DISCOVERY, TO_DISCOVER, ...) and
 * their children the entries (net, ip, MULTICAST, ...).
 */
public class SeedParser
{
    /** The SEED element. SeedReader replaces it after rewriting the file. */
    public XMLNode rootNode = null;

    public SeedParser(String seedFile)
    {
        XMLDataReader reader = new XMLDataReader(seedFile, false, true);
        rootNode = reader.getRootNode();
    }

    /**
     * Names of the element children of the element called parentName (the root or one of its
     * sections), in file order.
     */
    public Vector getChildNodeList(String parentName)
    {
        Vector names = new Vector();
        XMLNode parent = findNode(parentName);
        // An unknown section gives an empty Vector, not null.
        if (parent == null) return names;
        for (Enumeration e = parent.getChildNodes().elements(); e.hasMoreElements();) {
            XMLNode child = (XMLNode)e.nextElement();
            // Text and other non-element children are skipped.
            if (child.getNodeType() != XMLNode.ELEMENT) continue;
            names.addElement(child.getNodeName());
        }
        return names;
    }

    /** Attributes of the first section called nodeName; empty when there is none. */
    public Properties getPropertiesOfNode(String nodeName)
    {
        XMLNode node = findNode(nodeName);
        return node == null ? new Properties() : attributes(node);
    }

    /**
     * Entries of the first section called nodeName: the key childName maps to a Vector holding the
     * attributes (a Properties each) of every child element of that name. An empty childName takes
     * every child and uses nodeName as the key. The third argument is not used.
     */
    public Properties getPropertiesOfNode(String nodeName, String childName, Object unused)
    {
        // A missing section still gives the key, mapped to an empty Vector.
        return childProperties(findNode(nodeName), nodeName, childName);
    }

    /**
     * Same as the three-argument form for a given element: with an empty className the element's
     * own attributes are returned; otherwise className maps to the attributes of its children of
     * that name.
     */
    public Properties getPropertiesOfNode(XMLNode base, String className)
    {
        if (base == null) return new Properties();
        if (className == null || className.equals("")) return attributes(base);
        return childProperties(base, base.getNodeName(), className);
    }

    private Properties childProperties(XMLNode node, String nodeName, String childName)
    {
        Properties result = new Properties();
        Vector entries = new Vector();
        boolean all = (childName == null || childName.equals(""));
        // The key is put before the lookup, so callers always find a Vector under it.
        result.put(all ? nodeName : childName, entries);
        if (node == null) return result;
        for (Enumeration e = node.getChildNodes().elements(); e.hasMoreElements();) {
            XMLNode child = (XMLNode)e.nextElement();
            if (child.getNodeType() != XMLNode.ELEMENT) continue;
            if (all || childName.equals(child.getNodeName())) {
                entries.addElement(attributes(child));
            }
        }
        return result;
    }

    private XMLNode findNode(String name)
    {
        // Only the root and its direct children are searched. A deeper name gives null, and with
        // duplicate sections the first wins.
        if (rootNode == null || name == null) return null;
        if (name.equals(rootNode.getNodeName())) return rootNode;
        for (Enumeration e = rootNode.getChildNodes().elements(); e.hasMoreElements();) {
            XMLNode child = (XMLNode)e.nextElement();
            if (child.getNodeType() == XMLNode.ELEMENT && name.equals(child.getNodeName())) return child;
        }
        return null;
    }

    private static Properties attributes(XMLNode node)
    {
        Properties p = new Properties();
        Hashtable list = node.getAttributeList();
        // An element with no attribute list gives empty Properties.
        if (list == null) return p;
        for (Enumeration e = list.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            Object value = list.get(key);
            // Null values are skipped, because Properties cannot hold them. Every value is stored
            // as its string.
            if (value != null) p.put(key.toString(), value.toString());
        }
        return p;
    }
}
