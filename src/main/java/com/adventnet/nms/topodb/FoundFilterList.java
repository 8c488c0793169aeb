package com.adventnet.nms.topodb;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The discovery filters of conf/discovery.filters (root DISCOVERY_FILTERS, one FILTER element per
 * filter: className plus optional attributes). A filter may also carry the sysObjectID prefix of the
 * devices it recognises (OID) and the device type it gives them (TYPE); getDeviceType uses those to
 * name the type of a device from its sysObjectID. It also serves the icons of the device types
 * (listIcon.data beside the filters file, one element per TYPE) to the front end's runtime admin.
 */
public class FoundFilterList
{
    /** Type given to a device whose sysObjectID no filter knows. */
    public static final String DEFAULT_TYPE = "node"; //NO I18N

    /**
     * Holds one entry per FILTER element, including those whose class failed to load, so its
     * indices need not match filterList.
     */
    private final Vector filters = new Vector();

    /** The FoundFilter instances of the filters' classNames, in file order. */
    public Vector filterList = new Vector();
    /**
     * Maps each sysObjectID prefix, without its leading dot, to its TYPE. A later FILTER with the
     * same prefix overwrites an earlier one.
     */
    private final Hashtable oidTypes = new Hashtable();

    private final String fileName;
    private final String listIconFile;
    private XMLNode discFilters = null;
    private XMLNode listIcons = null;

    public FoundFilterList(String fileName)
    {
        this.fileName = fileName;
        // With a null fileName, listIcon.data is looked for beside "discovery.filters" in the
        // working directory.
        File f = new File(fileName == null ? "discovery.filters" : fileName); //NO I18N
        this.listIconFile = new File(f.getAbsoluteFile().getParentFile(), "listIcon.data").getPath(); //NO I18N
        load();
        listIcons = read(listIconFile);
    }

    private static XMLNode read(String file)
    {
        // A missing file is logged and gives null, not an exception.
        if (file == null || !new File(file).exists()) {
            NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("File not found: ") + file, 2);
            return null;
        }
        try {
            return new XMLDataReader(file, false).getRootNode();
        } catch (Exception ex) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot read ") + file, ex);
            return null;
        }
    }

    /** (Re)reads the filters file and rebuilds the filter list and the sysObjectID types. */
    private synchronized void load()
    {
        discFilters = read(fileName);
        rebuild();
    }

    private synchronized void rebuild()
    {
        // The attribute table and the OID map are emptied first, so a failed or empty read leaves
        // no stale OID types.
        filters.removeAllElements();
        oidTypes.clear();
        Vector instances = new Vector();
        try {
            XMLNode root = discFilters;
            if (root == null) return;
            for (Enumeration e = root.getChildNodes().elements(); e.hasMoreElements();) {
                XMLNode child = (XMLNode)e.nextElement();
                if (child.getNodeType() != XMLNode.ELEMENT || !"FILTER".equals(child.getNodeName())) continue; //NO I18N
                Properties p = new Properties();
                Hashtable attrs = child.getAttributeList();
                if (attrs != null) {
                    for (Enumeration k = attrs.keys(); k.hasMoreElements();) {
                        Object key = k.nextElement();
                        // Every attribute becomes a string property, whatever its value type.
                        p.setProperty(key.toString(), String.valueOf(attrs.get(key)));
                    }
                }
                filters.addElement(p);
                FoundFilter filter = newFilter(p.getProperty("className")); //NO I18N
                if (filter != null) instances.addElement(filter);
                String oid = p.getProperty("OID"); //NO I18N
                String type = p.getProperty("TYPE"); //NO I18N
                // Only a FILTER carrying both OID and TYPE takes part in getDeviceType.
                if (oid != null && type != null) oidTypes.put(normalize(oid), type);
            }
        } catch (Exception ex) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot read discovery filters from ") + fileName, ex);
        }
        // The list is replaced, never changed in place. applyFilters, which is unsynchronized,
        // then iterates a vector no one modifies.
        filterList = instances;
    }

    /** An instance of the filter class, or null (logged) when it cannot be made or is no FoundFilter. */
    private static FoundFilter newFilter(String className)
    {
        if (className == null) return null;
        try {
            // Needs an accessible no-argument constructor. Throwable is caught, so a missing class
            // or an error in its static setup drops only this filter.
            Object o = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            if (o instanceof FoundFilter) return (FoundFilter)o;
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Discovery filter is no FoundFilter: ") + className, null);
        } catch (Throwable t) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot load the discovery filter ") + className, t);
        }
        return null;
    }

    /**
     * Passes the found object through the filters in order and returns what the last one gives;
     * once a filter returns null, the rest are skipped and null is returned. A filter that throws
     * leaves the object as it was.
     */
    public ManagedObject applyFilters(ManagedObject mo, TopoAPI topoapi)
    {
        // Read once, so a concurrent rebuild does not change the list mid-loop.
        Vector v = filterList;
        for (int i = 0; i < v.size() && mo != null; i++) {
            FoundFilter filter = (FoundFilter)v.elementAt(i);
            try {
                mo = filter.filterObject(mo, topoapi);
            } catch (Exception e) {
                NmsLogMgr.TOPOERR.log(NmsUtil.GetString(" Exception while applying the filter ") + filter.getClass().getName() + ": " + e, 2);
            }
        }
        return mo;
    }

    /** The filters file as read (root DISCOVERY_FILTERS). */
    public XMLNode getDiscFilters()
    {
        return discFilters;
    }

    /** The icons file as read. */
    public XMLNode getListIcon()
    {
        return listIcons;
    }

    /**
     * Changes the filters from the runtime admin: "add" appends the FILTERs of input whose className
     * is not yet present, "delete" removes those whose className input names, "set" replaces the
     * whole file with input, "reload" reads the file again. The file is rewritten after a change.
     */
    public synchronized void handleDiscFilter(XMLNode input, String action)
    {
        if ("reload".equalsIgnoreCase(action)) { //NO I18N
            load();
            return;
        }
        if (input == null) return;
        if ("set".equalsIgnoreCase(action)) { //NO I18N
            // For "set", input itself becomes the root; it is not copied.
            discFilters = input;
        } else {
            if (discFilters == null) {
                discFilters = new XMLNode();
                discFilters.setNodeName("DISCOVERY_FILTERS"); //NO I18N
                discFilters.setNodeType(XMLNode.ELEMENT);
            }
            merge(discFilters, input, "className", action); //NO I18N
        }
        // The file is written before the rebuild, so the instances match what is on disk.
        new XMLDataWriter(fileName, discFilters);
        rebuild();
    }

    /**
     * Changes the icons from the runtime admin, entries matched by TYPE: "add" appends new types,
     * "delete" removes, "modify" replaces the entries input names. The file is rewritten.
     */
    public synchronized void handleListIcon(XMLNode input, String action)
    {
        if (input == null) return;
        if (listIcons == null) {
            listIcons = new XMLNode();
            listIcons.setNodeName(input.getNodeName());
            listIcons.setNodeType(XMLNode.ELEMENT);
        }
        merge(listIcons, input, "TYPE", action); //NO I18N
        new XMLDataWriter(listIconFile, listIcons);
    }

    private static void merge(XMLNode target, XMLNode input, String keyAttr, String action)
    {
        Vector entries = new Vector();
        // An input carrying the key attribute is one entry; otherwise each of its element children
        // is one.
        if (input.getAttribute(keyAttr) != null) {
            entries.addElement(input);
        } else {
            for (Enumeration e = input.getChildNodes().elements(); e.hasMoreElements();) {
                XMLNode c = (XMLNode)e.nextElement();
                if (c.getNodeType() == XMLNode.ELEMENT) entries.addElement(c);
            }
        }
        for (Enumeration e = entries.elements(); e.hasMoreElements();) {
            XMLNode entry = (XMLNode)e.nextElement();
            Object key = entry.getAttribute(keyAttr);
            XMLNode existing = null;
            for (Enumeration t = target.getChildNodes().elements(); t.hasMoreElements();) {
                XMLNode c = (XMLNode)t.nextElement();
                Object k = c.getAttribute(keyAttr);
                // Keys are compared ignoring case. An entry without the key matches nothing: "add"
                // appends it and "delete" removes nothing.
                if (k != null && key != null && k.toString().equalsIgnoreCase(key.toString())) {
                    existing = c;
                    break;
                }
            }
            if ("delete".equalsIgnoreCase(action)) { //NO I18N
                if (existing != null) target.deleteChildNode(existing);
            } else if ("modify".equalsIgnoreCase(action)) { //NO I18N
                if (existing != null) target.deleteChildNode(existing);
                // "modify" appends even when nothing matched, and a replaced entry moves to the
                // end.
                target.addChildNode((XMLNode)entry.clone());
            } else if (existing == null) {
                target.addChildNode((XMLNode)entry.clone());
            }
        }
    }

    /** The filters in file order, each as the attributes of its FILTER element. */
    public Vector getFilters()
    {
        // This is the live vector, which rebuild empties and refills.
        return filters;
    }

    /**
     * The type of the filter with the longest sysObjectID prefix matching oid; DEFAULT_TYPE when none
     * matches. Never null.
     */
    public String getDeviceType(String oid)
    {
        if (oid == null) return DEFAULT_TYPE;
        String id = normalize(oid);
        String best = null;
        String bestType = DEFAULT_TYPE;
        for (Enumeration e = oidTypes.keys(); e.hasMoreElements();) {
            String prefix = (String)e.nextElement();
            // Prefixes match whole components, and the longest wins. With prefixes 1.3.6.1.4.1.9
            // and 1.3.6.1.4.1.9.1, the oid 1.3.6.1.4.1.9.1.5 gets the second's type, while
            // 1.3.6.1.4.1.99 matches neither.
            if ((id.equals(prefix) || id.startsWith(prefix + ".")) && (best == null || prefix.length() > best.length())) {
                best = prefix;
                bestType = (String)oidTypes.get(prefix);
            }
        }
        return bestType;
    }

    private static String normalize(String oid)
    {
        String s = oid.trim();
        // One leading dot is dropped, so ".1.3.6" and "1.3.6" compare equal.
        return s.startsWith(".") ? s.substring(1) : s;
    }
}
