/*
 * Loads MIB modules and sends SNMP get, get-next, get-bulk, set and table requests for browser
 * pages, keeping one SnmpTarget per remote client address. Every instance shares one static
 * MibOperations, a cache of loaded modules and the table of targets. Each instance also tracks its
 * own selected module, which reloadMib and unLoad set and which snmpTable and the node queries
 * read. The request methods first call setTargetDetail to create the address's target if needed
 * and to apply the submitted settings, then send the request. Results go into the caller's
 * Properties under "resultstr" or "tablestr", with new text placed before the earlier history and
 * a tilde rule between entries.
 */
package com.adventnet.nms.jsp;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The Bean called in the respective jsp pages to perform the snmp operations.
 */
public class MibBrowserMain {

    /**
     * Module currently selected by this instance. reloadMib and unLoad set it, and the node
     * queries treat null as nothing selected. snmpTable calls it directly, so it must be non-null
     * before a table request.
     */
    MibModule module;

    static StringBuffer resultstr = new StringBuffer("");

    /**
     * Cache of loaded modules keyed by module name, shared by all instances. loadMib fills it and
     * unLoad removes entries from it.
     */
    static Hashtable loadedModulesTable = new Hashtable();

    /**
     * Maps each registered module name to the key passed to the loadMib call that registered it.
     * unLoad only acts on names found here.
     */
    static Hashtable fileandmodulenames = new Hashtable();

    /**
     * One SnmpTarget per remote address, shared by all instances. reloadMib, setTargetDetail or
     * getTargetDetail creates an entry on first use.
     */
    static Hashtable targets = new Hashtable();

    /**
     * Single MIB parser shared by every instance. All OID and node lookups go through it, and
     * flags that reloadMib turns on stay on for every later load.
     */
    static MibOperations mibOps = new MibOperations();

    /**
     * Returns the module for key, either from the cache or by parsing urlname. Returns null when
     * parsing yields nothing or throws.
     */
    public static MibModule loadMib(String urlname, String key) {
        try {

            if (loadedModulesTable != null) {
                if (!loadedModulesTable.isEmpty()) {
                    // A cached entry is matched by comparing key with each module name, ignoring
                    // case. On a match no file is read.
                    for (Enumeration en = loadedModulesTable.keys(); en.hasMoreElements();) {
                        if ((String.valueOf(en.nextElement())).equalsIgnoreCase(key)) {
                            return (MibModule) loadedModulesTable.get(key);
                        }
                    }
                }
            }
            Object obj = null;
            MibModule mod = null;
            obj = mibOps.loadMibModule(urlname);
            mod = (MibModule) obj;
            // A null result only prints a message and does not return yet, so the modules mibOps
            // already holds are still registered below.
            if (mod == null) {
                System.err.println("Loading of  Mib Failed");
            }

            // Registers every module that mibOps now holds, not just the one asked for, so modules
            // pulled in as imports are cached too. Modules from earlier calls are registered
            // again, and their fileandmodulenames entry is overwritten with this call's key.
            Enumeration enu = mibOps.getMibModules();
            while (enu.hasMoreElements()) {
                MibModule mod1 = (MibModule) enu.nextElement();
                loadedModulesTable.put(mod1.getName(), mod1);
                fileandmodulenames.put(mod1.getName(), key);
            }
            if (mod != null) {
                return mod;
            }
            return null;
        } //end try

        catch (Exception e) {
            // Exceptions are logged and give the same null result as a failed load.
            System.err.println("Exception in MibBean load Mib:" + e); /* NO I18N */

            NmsLogMgr.MISCERR.fail("" + e, null);
            return null;
        }
    }

    /**
     * Loads a MIB for a client address and selects it, returning a text message rather than
     * throwing. The first call for an address sets up its target with the default MIB. Later calls
     * load mibName from MIBDIR.
     */
    public String reloadMib(String remoteaddress, String mibName, String compiledFile,
            String overWrite) {

        // Saved so that a failed load can restore the previous selection.
        MibModule modulebackup = module;
        String toReturn = new String();
        try {
            if (remoteaddress != null) {
                // When remoteaddress is set, compiledFile and overWrite must be non-null. These
                // flags are only ever switched on here, and because mibOps is shared they stay on
                // for all later loads.
                if (compiledFile.equals("true")) {
                    mibOps.setLoadFromCompiledMibs(true);
                }
                if (overWrite.equals("true")) {
                    mibOps.setOverwriteCMI(true);
                }
                // First call for this address. It ignores mibName and loads RFC1213-MIB. The
                // target is stored only if that load succeeds, so after a failure the next call
                // for this address takes this path again.
                if (!targets.containsKey(remoteaddress)) {
                    SnmpTarget target = new SnmpTarget();
                    target.setTimeout(NmsUtil.SNMP_TIMEOUT);
                    module = loadMib(NmsUtil.MIBDIR + "RFC1213-MIB", "RFC1213-MIB");
                    if (module != null) {
                        toReturn = NmsUtil.GetString("Successfully completed parsing default MIB:");
                        toReturn = toReturn + "RFC1213-MIB";
                        /* NO I18N */

                        targets.put(remoteaddress, target);
                        return toReturn;
                    } else {
                        if (modulebackup != null) {
                            module = modulebackup;
                        }
                        toReturn = NmsUtil.GetString("Error parsing MIB reloadmib :");
                        toReturn = toReturn + mibName;
                        /* NO I18N */

                        toReturn = toReturn
                                + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n";
                        /* NO I18N */

                        if (isWithinMibDir(mibName)) {
                            try {
                                mibOps.loadMibModule(NmsUtil.MIBDIR + mibName);

                            }

                            catch (Exception ex) {
                                toReturn = toReturn + ex.getMessage() + "\n";
                                /* NO I18N */
                            }
                        }
                        return toReturn;
                    }
                } // make a check for default MIB and set the snmp detail for it.
                else {

                    // Names that resolve outside MIBDIR, such as "../x", are rejected before any
                    // file is opened.
                    if (!isWithinMibDir(mibName)) {
                        toReturn = NmsUtil.GetString("Error parsing MIB:");
                        toReturn = toReturn + mibName;
                        toReturn = toReturn
                                + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n";
                        return toReturn;
                    }
                    // loadMib caches by mibName, so a name that is already cached returns its
                    // module without parsing again.
                    module = loadMib(NmsUtil.MIBDIR + mibName, mibName);
                    if (module != null) {
                        toReturn = NmsUtil.GetString("Loading MIB:");
                        toReturn = toReturn + mibName;
                        toReturn = toReturn
                                + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n"; /*% i18n %*/
                        ((SnmpTarget) targets.get(remoteaddress)).getMibOperations()
                                .loadMibModule(NmsUtil.MIBDIR + mibName);
                        return toReturn;
                    } else {
                        // On failure the previous selection is restored. The file is then parsed
                        // once more only to add the parser's message to the reply.
                        module = modulebackup;
                        toReturn = NmsUtil.GetString("Error parsing MIB:");
                        toReturn = toReturn + mibName;
                        toReturn = toReturn
                                + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n";
                        try {
                            mibOps.loadMibModule(NmsUtil.MIBDIR + mibName);
                        }

                        catch (Exception ex) {
                            toReturn = toReturn + ex.getMessage() + "\n";
                            /* NO I18N */
                        }
                        return toReturn;
                    }
                }
            }

            else {
                toReturn = NmsUtil.GetString("Remote Address is null");
                return toReturn;
            }

        } //end try

        catch (Exception e) {
            // Any unexpected exception, including a null compiledFile or overWrite, is logged and
            // returned as text to the page.
            e.printStackTrace();
            toReturn = "Exception:Reading/Parsing MIB:" + e.toString();
            NmsLogMgr.MISCERR.fail("MibBean: " + e, null);
            return toReturn;
        }

    }

    /**
     * Unloads the module named by "unLoadMib" and, if it was the page's current module, picks
     * another module for this instance. Returns a message in every case.
     */
    public String unLoad(Properties prop) {

        String toReturn = null;
        String selectedmib = null;
        String currentmib = null;

        try {

            // Both keys are optional. unLoadMib names the module to drop, and selectedMib names
            // the module the page currently shows.
            if (prop.containsKey("unLoadMib")) {
                selectedmib = String.valueOf(prop.getProperty("unLoadMib"));
            }
            if (prop.containsKey("selectedMib")) {
                currentmib = prop.getProperty("selectedMib");
            }
            boolean unload = false;
            if (selectedmib == null) {
                toReturn = NmsUtil.GetString("Error Selected mib cann't have null value");
                toReturn = toReturn + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n";
                return toReturn;
            }
            // Either the exact or the upper-cased name is accepted, but only the exact name is
            // removed from fileandmodulenames.
            if (fileandmodulenames.containsKey(selectedmib.toUpperCase())
                    || fileandmodulenames.containsKey(selectedmib)) {
                fileandmodulenames.remove(selectedmib);
                // This local hides the instance field only inside this block.
                MibModule module = mibOps.getMibModule(selectedmib);
                // If mibOps still knows the module, it is unloaded and its cache entry is removed
                // under its real name. Otherwise only the upper-cased cache entry is cleared.
                if (module != null) {
                    mibOps.unloadMibModule(module);
                    if (loadedModulesTable.containsKey(module.getName()))
                        loadedModulesTable.remove(module.getName());
                } else {
                    if (loadedModulesTable.containsKey(selectedmib.toUpperCase())) {
                        loadedModulesTable.remove(selectedmib.toUpperCase());
                    }
                }
                unload = true;
            } else {
                toReturn = NmsUtil.GetString("No Match was found in FileNameModule");
                toReturn = toReturn + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n";
                return toReturn;
            }

            if (unload) {
                // Choosing another module is needed only when the dropped module was the one the
                // page showed, compared ignoring case.
                if (selectedmib.equalsIgnoreCase(currentmib)) {
                    if (!loadedModulesTable.isEmpty()) {
                        // Here module is the instance field again, because the earlier local is
                        // out of scope. It ends up holding whichever cached module the Hashtable
                        // enumeration returns last.
                        for (Enumeration en = loadedModulesTable.keys(); en.hasMoreElements();) {
                            String key = String.valueOf(en.nextElement());
                            module = (MibModule) loadedModulesTable.get(key);
                        }
                        toReturn = NmsUtil.GetString("Successfully unloaded Mib ");
                        toReturn = toReturn + selectedmib;
                        toReturn = toReturn
                                + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n";
                        return toReturn;
                    } else {
                        toReturn = NmsUtil
                                .GetString("All the mib had been unLoaded.Loading Default RFC1213");
                        toReturn = toReturn
                                + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n";
                        // With nothing left in the cache, the default RFC1213-MIB is loaded and
                        // selected so that the node queries still have a module.
                        module = loadMib(NmsUtil.MIBDIR + "RFC1213-MIB", "RFC1213-MIB");

                        return toReturn;
                    }

                } else {
                    // Unlike the other replies, this one has no trailing tilde rule.
                    toReturn = NmsUtil.GetString("Successfully unloaded Mib ");
                    toReturn = toReturn + selectedmib;
                    return toReturn;
                }
            } else {

                MessageFormat mf = new MessageFormat(NmsUtil.GetString("Un Loading {0} of mib failed"));
                toReturn = mf.format(new String[] { selectedmib });
                toReturn = toReturn + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n";
                return toReturn;
            }

        }

        catch (Exception e) {
            // Exceptions are logged and returned as text.
            toReturn = NmsUtil.GetString("Exception:Unloading MIB:") + e.toString();
            toReturn = toReturn + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n";
            NmsLogMgr.MISCERR.fail("From MibBean2: " + e, null);
            e.printStackTrace();
            return toReturn;
        }

    }

    /**
     * Creates the address's target on first use, then copies each submitted property onto it. A
     * property that is absent or empty leaves the current setting as it is. On success it returns
     * the caller's own "resultstr" value; otherwise it returns an error message.
     */
    public String setTargetDetail(String remoteaddress, Properties snmpDetail) {
        SnmpTarget TargetDetail = null;
        String result = null;
        if (remoteaddress != null) {
            if (!targets.containsKey(remoteaddress)) {
                TargetDetail = new SnmpTarget();
                TargetDetail.setTimeout(NmsUtil.SNMP_TIMEOUT);
                targets.put(remoteaddress, TargetDetail);

            }

            else {
                if (!targets.containsKey(remoteaddress)) {
                    result = "resultstr Invalid Remote Address";
                    return result;
                }
                TargetDetail = getTarget(remoteaddress);
            }
            // Host, both communities and the context values are applied before any number is
            // parsed.
            if (snmpDetail.containsKey("host")
                    && snmpDetail.getProperty("host") != null
                    && !snmpDetail.getProperty("host").equals("")) {
                TargetDetail.setTargetHost(snmpDetail.getProperty("host"));
            }
            if (snmpDetail.containsKey("community")
                    && snmpDetail.getProperty("community") != null
                    && !snmpDetail.getProperty("community").equals("")) {
                TargetDetail.setCommunity(snmpDetail.getProperty("community"));
            }
            if (snmpDetail.containsKey("wcommunity")
                    && snmpDetail.getProperty("wcommunity") != null
                    && !snmpDetail.getProperty("wcommunity").equals("")) {
                TargetDetail.setWriteCommunity(snmpDetail.getProperty("wcommunity"));
            }
            if (snmpDetail.containsKey("cname") && snmpDetail.getProperty("cname") != null
                    && !snmpDetail.getProperty("cname").equals("")) {
                TargetDetail.setContextName(snmpDetail.getProperty("cname"));
            }
            if (snmpDetail.containsKey("cid") && snmpDetail.getProperty("cid") != null
                    && !snmpDetail.getProperty("cid").equals("")) {
                TargetDetail.setContextID(snmpDetail.getProperty("cid"));
            }
            try {
                // If a number is malformed, for example port "16x", the error text is returned.
                // The string settings above stay applied, as do any numbers parsed before the bad
                // one.
                if (snmpDetail.containsKey("port")
                        && snmpDetail.getProperty("port") != null
                        && !snmpDetail.getProperty("port").equals("")) {
                    TargetDetail.setTargetPort(Integer.parseInt(snmpDetail
                            .getProperty("port")));
                }
                if (snmpDetail.containsKey("timeout")
                        && snmpDetail.getProperty("timeout") != null
                        && !snmpDetail.getProperty("timeout").equals("")) {
                    TargetDetail.setTimeout(Integer.parseInt(snmpDetail
                            .getProperty("timeout")));
                }
                if (snmpDetail.containsKey("retries")
                        && snmpDetail.getProperty("retries") != null
                        && !snmpDetail.getProperty("retries").equals("")) {
                    TargetDetail.setRetries(Integer.parseInt(snmpDetail
                            .getProperty("retries")));
                }
            }

            catch (Exception e) {
                result = "NumberFormatException " + e;
                return result;
            }
            // Only the exact values Snmp_Version1 and Snmp_Version2c change the version. Any other
            // value leaves it as it was.
            if (snmpDetail.containsKey("SnmpVersion")) {
                if (snmpDetail.getProperty("SnmpVersion").equals("Snmp_Version1")) {
                    SnmpTarget target = TargetDetail;
                    TargetDetail.setSnmpVersion(target.VERSION1);
                } else if (snmpDetail.getProperty("SnmpVersion").equals("Snmp_Version2c")) {
                    SnmpTarget target = TargetDetail;
                    TargetDetail.setSnmpVersion(target.VERSION2C);
					// Max-repetitions and non-repeaters are read only for v2c. They are parsed
					// outside the try, so a malformed value reaches the caller as a
					// NumberFormatException.
					if (snmpDetail.containsKey("maxrep")
					        && snmpDetail.getProperty("maxrep") != null
					        && !snmpDetail.getProperty("maxrep").equals("")) {
					    TargetDetail.setMaxRepetitions(Integer
					            .parseInt(snmpDetail.getProperty("maxrep")));
					}
					if (snmpDetail.containsKey("nonrep")
					        && snmpDetail.getProperty("nonrep") != null
					        && !snmpDetail.getProperty("nonrep").equals("")) {
					    TargetDetail.setNonRepeaters(Integer.parseInt(snmpDetail
					            .getProperty("nonrep")));
					}
                }
            }
            // On success the returned value is the history the caller passed in, which may be
            // null.
            result = snmpDetail.getProperty("resultstr");
            return result;
        }

        else {
            result = "MibBean.....Remote Address is null";
            return result;
        }
    }

    /**
     * Reports the address's target settings as strings for a form. If the address has no target
     * yet, one is created with NmsUtil.SNMP_TIMEOUT.
     */
    public Properties getTargetDetail(String remoteaddress) {

        SnmpTarget TargetDet = null;
        String toReturn = null;
        try {
            Properties prop = new Properties();
            if (remoteaddress != null) {
                if (!targets.containsKey(remoteaddress)) {
                    TargetDet = new SnmpTarget();
                    TargetDet.setTimeout(NmsUtil.SNMP_TIMEOUT);
                    targets.put(remoteaddress, TargetDet);
                } else if (targets.containsKey(remoteaddress)) {
                    TargetDet = getTarget(remoteaddress);
                } else {
                    toReturn = NmsUtil.GetString("Error parsing MIB:");
                    prop.put("toReturn", toReturn); // No I18N
                }
            } else {
                toReturn = NmsUtil.GetString("Remote Address is null");
                prop.put("toReturn", toReturn); // No I18N
            }

            prop.put("port", String.valueOf(TargetDet.getTargetPort())); // No I18N
            prop.put("timeout", String.valueOf(TargetDet.getTimeout())); // No I18N
            prop.put("retries", String.valueOf(TargetDet.getRetries())); // No I18N
            // SnmpVersion is written only for v1 and v2c. Any other version leaves that key
            // absent.
            if (TargetDet.getSnmpVersion() == TargetDet.VERSION1) {
                prop.put("SnmpVersion", String.valueOf("Snmp_Version1"));
            } // No I18N
            if (TargetDet.getSnmpVersion() == TargetDet.VERSION2C) {
                prop.put("SnmpVersion", String.valueOf("Snmp_Version2c"));
            } // No I18N
            prop.put("maxrep", String.valueOf(TargetDet.getMaxRepetitions())); // No I18N
            prop.put("nonrep", String.valueOf(TargetDet.getNonRepeaters())); // No I18N
            prop.put("cid", String.valueOf(TargetDet.getContextID())); // No I18N
            prop.put("cname", String.valueOf(TargetDet.getContextName()));

            return prop;
        } catch (Exception e) {
            // Any failure is logged and returned as null instead of a Properties.
            NmsLogMgr.MISCERR.fail("MibBean: " + e, null);
            return null;
        }
    }

    /**
     * Sends a get for the "oid" property and writes the reply into "resultstr". Scalar nodes
     * without an instance are read at ".0", and table and other nodes are fetched as a full set of
     * bindings.
     */
    public Properties snmpGet(Properties snmpDetail, String remoteaddress) {

        SnmpTarget TargetDetail = null;
        TargetDetail = getTarget(remoteaddress);

        // Applying the submitted settings also creates the target when the address has none, which
        // is why the target is fetched again afterwards.
        setTargetDetail(remoteaddress, snmpDetail);
        TargetDetail = getTarget(remoteaddress);
        boolean scale = false;
        SnmpVarBind responseVarBind1 = null;
        String oidstr = snmpDetail.getProperty("oid");
        SnmpOID oid = mibOps.getSnmpOID(oidstr);
        SnmpVarBind[][] result = null;
        TargetDetail.setSnmpOID(oid);
        MibNode node = mibOps.getMibNode(oid);
        // If getInstanceString returns null, "none" stays in place. Because it is non-empty, a
        // plain get of the OID as given is sent. An empty instance string instead routes the
        // request by node type.
        String instance = "none";
        if (node != null) {
            if (mibOps.getInstanceString(oid) != null) {
                instance = mibOps.getInstanceString(oid);
            }
        }
        if (node != null) {
            if (instance != null && !instance.equals("")) {
                responseVarBind1 = TargetDetail.snmpGetVariableBinding();
                scale = true;
            } else if (node.isScalar()) {
                oidstr = oidstr + ".0"; // No I18N
                snmpDetail.put("oidstr", (oidstr.toString())); // No I18N
                oid = mibOps.getSnmpOID(oidstr);
                scale = true;
                TargetDetail.setSnmpOID(oid);
                responseVarBind1 = TargetDetail.snmpGetVariableBinding();
                if (responseVarBind1 != null && responseVarBind1.getObjectID() != null) {
                    oid = responseVarBind1.getObjectID();
                    MibNode node1 = mibOps.getMibNode(oid);
                    if (node1 != null) {
                        oidstr = node1.getOIDString() + mibOps.getInstanceString(oid);
                    }
                    snmpDetail.put("oid", (oidstr.toString())); // No I18N
                }
            } else if (node.isTable()) {
                // Table and other nodes fill a two-dimensional result instead and leave scale
                // false, so the output is written row by row below.
                result = TargetDetail.snmpGetAllVariableBindings();
            } else {
                result = TargetDetail.snmpGetAllVariableBindings();
            }

        }

        // scale marks a single-binding reply. When node is null neither path runs, result stays
        // null, and the failure text with the target's error string is written.
        if (scale) {
            if (responseVarBind1 == null) {
                snmpDetail.put("resultstr", "Request failed or timed out. "
                        + TargetDetail.getErrorString()
                        + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" // No I18N
                        + "\n\n" + snmpDetail.getProperty("resultstr"));// No I18N
                return snmpDetail;
            }
            else {
                snmpDetail.put("resultstr", mibOps.toString(responseVarBind1) // No I18N
                        + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n" + // No I18N
                        snmpDetail.getProperty("resultstr")); // No I18N
            }
        } else {
            // Each binding goes on its own line, row by row, and the whole block is placed before
            // the earlier history.
            if (result != null && result[0] != null) {
                StringBuffer buf = new StringBuffer();
                try {
                    for (int i = 0; i < result.length; i++) {
                        for (int j = 0; j < result[i].length; j++) {
                            buf.append(mibOps.toString(result[i][j]).trim());
                            buf.append("\n"); // No I18N
                        }
                    }
                    buf.append("\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + "\n\n");

                    buf.append(snmpDetail.getProperty("resultstr")); // No I18N
                    snmpDetail.put("resultstr", buf.toString() + "\n"); // No I18N
                    return snmpDetail;
                } catch (Exception e) {
                    // A binding that cannot be turned into text replaces the whole block with an
                    // error line, keeping the earlier history.
                    e.printStackTrace();
                    snmpDetail.put("resultstr",
                            "Error in converting Varbind to string \n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n"
                            + snmpDetail.getProperty("resultstr")); // No I18N
                    return snmpDetail;
                }
            } else {
                snmpDetail.put("resultstr", "Request failed or timed out. "
                        + TargetDetail.getErrorString()
                        + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" // No I18N
                        + "\n\n" + snmpDetail.getProperty("resultstr"));// No I18N
                return snmpDetail;
            }

        }

        return snmpDetail;

    }

    /**
     * Sends a get-next from the "oid" property and writes the reply into "resultstr".
     */
    public Properties snmpGetNext(Properties snmpDetail, String remoteaddress) {
        SnmpTarget TargetDetail = null;
        TargetDetail = getTarget(remoteaddress);
        SnmpVarBind responseVarBind = null;

        setTargetDetail(remoteaddress, snmpDetail);
        TargetDetail = getTarget(remoteaddress);
        String oidstr = snmpDetail.getProperty("oid");

        SnmpOID oid = mibOps.getSnmpOID(oidstr);
        TargetDetail.setSnmpOID(oid);
        MibNode node = mibOps.getMibNode(oid);
        String instance = null;

        if (node != null) {
            instance = mibOps.getInstanceString(oid, node);

        }
        // Every branch sends a get-next. Only a scalar without an instance has ".0" appended
        // first. When node is null no request is sent, and the failure text is written.
        if (node != null) {
            if (instance != null && !instance.equals("")) {
                responseVarBind = TargetDetail.snmpGetNextVariableBinding();
            } else if (node.isScalar()) {
                oidstr = oidstr + ".0"; // No I18N
                oid = mibOps.getSnmpOID(oidstr);
                TargetDetail.setSnmpOID(oid);
                responseVarBind = TargetDetail.snmpGetNextVariableBinding();
            } else if (node.isTable()) {
                responseVarBind = TargetDetail.snmpGetNextVariableBinding();

            } else {
                responseVarBind = TargetDetail.snmpGetNextVariableBinding();

            }

        }
        if (responseVarBind == null) {
            snmpDetail.put("resultstr", "Request failed or timed out. "
                    + TargetDetail.getErrorString()
                    + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" // No I18N
                    + "\n\n" + snmpDetail.getProperty("resultstr"));// No I18N
            return snmpDetail;
        } else {
            node = mibOps.getMibNode(oid);
            if (responseVarBind != null && responseVarBind.getObjectID() != null) {
                // The reply's OID replaces the "oid" property, so submitting the form again
                // continues from where the last reply stopped and steps through the agent's
                // objects one at a time.
                oid = responseVarBind.getObjectID();

                node = mibOps.getMibNode(oid);
                if (node != null) {
                    oidstr = node.getOIDString() + mibOps.getInstanceString(oid);
                    snmpDetail.put("oid", (oidstr.toString())); // No I18N

                }
                snmpDetail
                        .put("resultstr", mibOps.toString(responseVarBind) // NO I18N
                                + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n" // NO I18N
                                + snmpDetail.getProperty("resultstr"));
                return snmpDetail;

            } else {
                snmpDetail.put("resultstr", mibOps.toString(responseVarBind) // NO I18N
                        + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n" // NO I18N
                        + snmpDetail.getProperty("resultstr"));
            }
            return snmpDetail;

        }

    }

    /**
     * Sends a get-bulk from the "oid" property using the target's max-repetitions and
     * non-repeaters.
     */
    public Properties snmpGetBulk(Properties snmpDetail, String remoteaddress) {

        String oidstr = snmpDetail.getProperty("oid");

        SnmpOID oid = mibOps.getSnmpOID(oidstr);

        SnmpTarget TargetDetail = null;
        TargetDetail = getTarget(remoteaddress);
        setTargetDetail(remoteaddress, snmpDetail);
        TargetDetail = getTarget(remoteaddress);
        TargetDetail.setSnmpOID(oid);
        // A v1 target is refused with a message, and no request is sent.
        if (TargetDetail.getSnmpVersion() == TargetDetail.VERSION1) {
            snmpDetail
                    .put(
                            "resultstr",
                            "Version should be SnmpVersionv2c for getBulk.\nYou can change it by clicking on parameter button"
                            + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n"
                            + snmpDetail.getProperty("resultstr"));
            return snmpDetail;
        } else {

            SnmpVarBind[][] iresponseVarBind = TargetDetail.snmpGetBulkVariableBindings();
            if (iresponseVarBind == null) {
                snmpDetail.put("resultstr", "SNMP getbulk request timed out"
                        + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n" // No I18N
                        + snmpDetail.getProperty("resultstr"));
                return snmpDetail;
            }

            // Only the first row of the reply is printed. Each binding is prepended in turn, so
            // bindings a, b, c appear as c, b, a above the earlier history.
            for (int j = 0; j < iresponseVarBind[0].length; j++) {
                for (int i = 0; i < 1; i++) {
                    snmpDetail.put("resultstr", mibOps.toString(iresponseVarBind[i][j]) + "\n"
                            + snmpDetail.getProperty("resultstr"));
                }
            }

            return snmpDetail;
        }

    }

    /**
     * Sets the object named by "oid" to "setvalue" and writes the agent's reply or error into
     * "resultstr".
     */
    public Properties snmpSet(Properties snmpDetail, String remoteaddress) {
        SnmpTarget TargetDetail = null;

        TargetDetail = getTarget(remoteaddress);
        setTargetDetail(remoteaddress, snmpDetail);
        TargetDetail = getTarget(remoteaddress);

        String oidstr = snmpDetail.getProperty("oid");
        SnmpOID oid = mibOps.getSnmpOID(oidstr);
        TargetDetail.setSnmpOID(oid);
        // An OID that cannot be resolved is reported before any request is sent.
        if (oid == null || oid.toValue() == null) {
            snmpDetail.put("resultstr", "Invalid Object Identifier was specified"
                    + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n" // No I18N
                    + snmpDetail.getProperty("resultstr"));
            return snmpDetail;
        }

        else if (!snmpDetail.containsKey("setvalue")
                || !snmpDetail.getProperty("setvalue").equals("")) {
            // This branch runs unless setvalue is present and empty.
            try {
                String value = null;
                MibNode node = mibOps.getMibNode(oid);
                String instance = null;
                if (node != null) {
                    instance = mibOps.getInstanceString(oid, node);

                }
                // As in snmpGet, only a scalar without an instance gets ".0" appended before the
                // set. Every other branch sends the value to the OID as given.
                if (node != null) {
                    if (instance != null && !instance.equals("")) {
                        value = TargetDetail.snmpSet(String.valueOf(snmpDetail
                                .getProperty("setvalue")));
                    } else if (node.isScalar()) {
                        oidstr = oidstr + ".0"; // No I18N
                        snmpDetail.put("oidstr", (oidstr.toString())); // No I18N
                        oid = mibOps.getSnmpOID(oidstr);
                        TargetDetail.setSnmpOID(oid);
                        value = TargetDetail.snmpSet(String.valueOf(snmpDetail
                                .getProperty("setvalue")));

                    } else if (node.isTable()) {
                        value = TargetDetail.snmpSet(String.valueOf(snmpDetail
                                .getProperty("setvalue")));
                    } else {
                        value = TargetDetail.snmpSet(String.valueOf(snmpDetail
                                .getProperty("setvalue")));
                    }

                }

                // A null value means the set failed, and the target's error string is shown
                // instead. In both cases "oid" is written back, including any ".0", so the next
                // request addresses the instance.
                if (value != null) {
                    snmpDetail.put("resultstr", "Set Response: " + value
                            + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n"
                            + snmpDetail.getProperty("resultstr")); // No I18N

                    snmpDetail.put("oid", (oidstr.toString())); // No I18N
                    return snmpDetail;
                } else {
                    snmpDetail.put("resultstr", "Set Response: " + TargetDetail.getErrorString()
                            + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n"
                            + snmpDetail.getProperty("resultstr")); // No I18N

                    snmpDetail.put("oid", (oidstr.toString())); // No I18N
                    return snmpDetail;
                }

            } // end try

            catch (Exception e) {
                // Exceptions are logged and added to the history rather than thrown.
                snmpDetail.put("resultstr", "Error Indication in Response: " + e
                        + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n"
                        + snmpDetail.getProperty("resultstr")); // No I18N

                NmsLogMgr.MISCERR.fail("Exception in set operation " + e, null);
                return snmpDetail;
            } //end catch

        }

        else {
            snmpDetail.put("resultstr", "No Set Value was entered"
                    + "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n" // No I18N
                    + snmpDetail.getProperty("resultstr"));
            return snmpDetail;
        }

    }

    /**
     * Fetches every column of a table node and renders the rows as an HTML table under "tablestr".
     */
    public Properties snmpTable(Properties snmpDetail, String remoteaddress) {
        String oidstr = snmpDetail.getProperty("oid");

        SnmpOID oid = mibOps.getSnmpOID(oidstr);

        SnmpTarget TargetDetail = null;
        TargetDetail = getTarget(remoteaddress);

        setTargetDetail(remoteaddress, snmpDetail);
        TargetDetail = getTarget(remoteaddress);
        Vector columns = null;
        StringBuffer tooReturn = new StringBuffer();
        // The node is looked up in this instance's selected module, so reloadMib or unLoad must
        // have set module first.
        MibNode mm = module.getMibNode(oid);

        if (mm != null && mm.isTable()) {

            columns = mm.getTableItems();
            columns = mm.getTableItems();
            // If the node itself lists no columns, the parent node's column list is used. If that
            // is empty too, nothing is sent.
            if (columns == null || columns.size() == 0) {
                // fall back to the columns of the parent node
                MibNode parent = mm.getParent();
                columns = parent.getTableItems();
                if ((columns == null) || (columns.size() == 0)) {
                    snmpDetail.put("tablestr", "Not a table.  No columns: " + mm);
                    return snmpDetail;
                }
            }
            // Column names are resolved to OIDs through mibOps, and all columns are requested
            // together. Each row of result holds one binding per column.
            SnmpOID[] soids = new SnmpOID[columns.size()];
            for (int i = 0; i < soids.length; i++) {
                soids[i] = mibOps.getSnmpOID((String) columns.elementAt(i));
            }

            TargetDetail.setSnmpOIDList(soids);
            SnmpVarBind[][] result = null;
            result = TargetDetail.snmpGetAllVariableBindings();
            if (result == null) {
                snmpDetail.put("tablestr", "Request failed or timed out. "
                        + TargetDetail.getErrorString());
                snmpDetail.put("oid", (oid.toString())); // No I18N
                return snmpDetail;
            }
            tooReturn = new StringBuffer();

            // Header cells follow the order of the column list, which is also the order of the
            // OIDs requested.
            tooReturn.append("<table border=0 class=snmpTableBg cellspacing=1 cellpadding=5>");
            for (int i = 0; i < columns.size(); i++) {
                tooReturn.append("<th class=boldtext>"); // NO I18N
                tooReturn.append(columns.elementAt(i));
                tooReturn.append("</th>");
            }
            try {
                for (int i = 0; i < result.length; i++) {

                    tooReturn.append("<tr class=rowOdd>");
                    for (int j = 0; j < result[i].length; j++) {
                        tooReturn.append("<td class=text>");
                        // Values are HTML-escaped because the table is inserted into the page as
                        // markup.
                        tooReturn.append(escapeHtml(mibOps.toString(result[i][j].getVariable(),
                                result[i][j].getObjectID())));
                        tooReturn.append("</td>");
                    }

                    tooReturn.append("</tr>");

                }
                tooReturn.append("</table>");

                snmpDetail.put("tablestr", tooReturn.toString());
                return snmpDetail;
            } catch (Exception e) {
                // A failure while rendering closes the table and marks the end, keeping the rows
                // already written.
                tooReturn.append("</table>");
                tooReturn.append("....End");
                snmpDetail.put("tablestr", tooReturn.toString());
                return snmpDetail;
            }

        } else {
            snmpDetail.put("tablestr", "This Node doesn't have table property : " + mm);
            return snmpDetail;
        }

    }

    /**
     * Returns the shared cache itself, so changes made through it affect every instance. Returns
     * null rather than an empty table.
     */
    public Hashtable getLoadedMib() {
        if (!loadedModulesTable.isEmpty()) {
            return loadedModulesTable;
        }
        return null;
    }

    /**
     * Looks the name up only in this instance's selected module. Returns null when none is
     * selected or the lookup throws.
     */
    public MibNode getNodeForString(String node) {
        try {
            if (module == null)
                return null;
            return module.getMibNode(node);
        } catch (Exception e) {
            System.err.println("Exception Occurred..getNodeForString()." + e); // No I18N
            return null;
        }

    }

    /**
     * Returns the strings "true" or "false" for page use. Returns null only if the lookup throws.
     */
    public String isTableString(String node) {
        try {
            if (module == null)
                return "false";

            MibNode mn = module.getMibNode(node);

            if (mn == null || !mn.isTable()) {
                return "false";
            } else {
                return "true";
            }

        }

        catch (Exception e) {
            System.err.println("Exception Occurred..getNodeForString()." + e); // No I18N
            return null;
        }
    }

    /**
     * Name of the selected module, or null when none is selected.
     */
    public String getModuleName() {
        try {
            if (module == null)
                return null;
            return module.getName();

        } catch (Exception e) {
            System.err.println("Exception Occurred..getModuleName." + e); // No I18N
            return null;
        }
    }

    public MibModule getModule() {
        if (module != null) {
            return module;
        } else {
            return null;
        }
    }

    /**
     * Root node of the selected module only, not of all loaded modules.
     */
    public MibNode getNode() {
        try {
            if (module == null)
                return null;
            return module.getRootNode();

        } catch (Exception e) {
            System.err.println("Exception Occurred..getNode(node)." + e); // No I18N
            return null;
        }
    }

    /**
     * Replaces the five HTML-special characters with entities, so "a<b & 'c'" becomes "a&lt;b
     * &amp; &#39;c&#39;". A null input returns null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Checks that mibName resolves inside MIBDIR after canonicalisation, with a null or empty
     * MIBDIR meaning the current directory. With base "/opt/mibs", "x" gives "/opt/mibs/x" and
     * passes, while "../y" gives "/opt/y" and fails. The added separator stops "/opt/mibs2/x" from
     * matching. A name that resolves to the directory itself, or any I/O error, returns false.
     */
    private static boolean isWithinMibDir(String mibName) {
        if (mibName == null) {
            return false;
        }
        try {
            String dir = NmsUtil.MIBDIR;
            File baseDir = new File((dir == null || dir.length() == 0) ? "." : dir)
                    .getCanonicalFile();
            File mibFile = new File(baseDir, mibName).getCanonicalFile();
            String basePath = baseDir.getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return mibFile.getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null for an address with no target yet.
     */
    public static SnmpTarget getTarget(String remoteAddress) {

        return (SnmpTarget) targets.get(remoteAddress);
    }

    /**
     * Exposes the shared parser used by every instance.
     */
    public static MibOperations getMibOperations() {

        return mibOps;
    }

}
