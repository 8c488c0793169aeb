// Stand-in for the maker's SNMP library (com.adventnet.snmp.mibs): MIB modules known by name only, as no MIB file is parsed here.
package com.adventnet.snmp.mibs;

import java.applet.Applet;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

/**
 * The MIB modules of a client. A MIB file is checked and known by its module name, but its
 * definitions are not parsed: OIDs are used in their numbered form and no node is looked up.
 */
public class MibOperations {

    private static final Pattern DEFINITIONS = Pattern.compile("([A-Za-z][\\w-]*)\\s+DEFINITIONS\\s*::=");

    private final Vector modules = new Vector();
    private boolean loadFromCompiledMibs;
    private boolean overwriteCMI;

    /**
     * Both flags are only stored and read nowhere in this stub, so no compiled MIB file is written
     * or loaded, unlike the library, which uses such files.
     */
    public void setLoadFromCompiledMibs(boolean flag) { this.loadFromCompiledMibs = flag; }
    public void setOverwriteCMI(boolean flag) { this.overwriteCMI = flag; }

    /** Loads the MIB file (a path, with or without ".mib"), or returns the module already loaded from it. */
    public MibModule loadMibModule(String fileName) throws MibException, IOException {
        String path = fileName.trim();
        if (path.startsWith("\"") && path.endsWith("\"") && path.length() > 1) {
            path = path.substring(1, path.length() - 1);
        }
        File f = new File(path);
        if (!f.isFile() && new File(path + ".mib").isFile()) {
            f = new File(path + ".mib");
        }
        if (!f.isFile()) {
            throw new java.io.FileNotFoundException("MIB file not found: " + fileName);
        }
        return register(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1), f.getName(), f.getPath());
    }

    public MibModule loadMibModule(Applet applet, URL url) throws MibException, IOException {
        try (java.io.InputStream in = url.openStream()) {
            return register(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1), new File(url.getPath()).getName(), url.toString());
        }
    }

    /** Loads each file of a space separated list (names may be quoted). */
    public void loadMibModules(String fileNames) throws MibException, IOException {
        if (fileNames == null) {
            throw new MibException("No MIB file given");
        }
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(fileNames);
        while (m.find()) {
            loadMibModule(m.group(1) != null ? m.group(1) : m.group(2));
        }
    }

    private synchronized MibModule register(String text, String baseName, String fileName) throws MibException {
        Matcher m = DEFINITIONS.matcher(text);
        if (!m.find()) {
            throw new MibException("Not a MIB module: " + fileName);
        }
        MibModule old = getMibModule(m.group(1));
        if (old != null) {
            return old;
        }
        MibModule mod = new MibModule(m.group(1), fileName);
        modules.addElement(mod);
        return mod;
    }

    public synchronized void unloadMibModule(MibModule module) {
        modules.removeElement(module);
    }

    public synchronized void unloadAllMibModules() {
        modules.removeAllElements();
    }

    public Enumeration getMibModules() {
        return ((Vector) modules.clone()).elements();
    }

    public Enumeration getMibModuleNames() {
        Vector names = new Vector();
        for (Object o : modules.toArray()) {
            names.addElement(((MibModule) o).getName());
        }
        return names.elements();
    }

    public MibModule getMibModule(String name) {
        for (Object o : modules.toArray()) {
            MibModule mod = (MibModule) o;
            if (mod.getName().equalsIgnoreCase(name) || mod.getFileName().equals(name)) {
                return mod;
            }
        }
        return null;
    }

    public MibModule getMibModule(MibNode node) {
        return node == null ? null : getMibModule(node.getModuleName());
    }

    public MibNode getMibNode(String name) {
        for (Object o : modules.toArray()) {
            MibNode n = ((MibModule) o).getMibNode(name);
            if (n != null) {
                return n;
            }
        }
        return null;
    }

    public MibNode getMibNode(SnmpOID oid) {
        return oid == null ? null : getMibNode(oid.toString());
    }

    /** The OID of a numbered name, or null for a name that needs a MIB to resolve. */
    public SnmpOID getSnmpOID(String name) {
        SnmpOID oid = new SnmpOID(name);
        return oid.toValue() == null ? null : oid;
    }

    /** The instance part of an OID past its MIB node; with no node known, null. */
    public String getInstanceString(SnmpOID oid) {
        return getInstanceString(oid, getMibNode(oid));
    }

    public String getInstanceString(SnmpOID oid, MibNode node) {
        if (oid == null || node == null) {
            return null;
        }
        String s = oid.toString();
        String n = node.getNumberedOIDString();
        return s.startsWith(n) ? s.substring(n.length()) : null;
    }

    public String toString(SnmpOID oid) {
        MibNode node = getMibNode(oid);
        return node != null ? node.getLabel() : oid.toString();
    }

    public String toString(SnmpVar var, SnmpOID oid) {
        return var == null ? null : var.toString();
    }

    /** "name:value" of a binding. */
    public String toString(SnmpVarBind varbind) {
        return toString(varbind.getObjectID()) + ":" + varbind.getVariable();
    }
}
