/*
 * Expands a discovered object whose IP address the TL1 gateway process recognizes into a
 * three-level hierarchy: a grouping gateway node, one access-session group per gateway port, and
 * one TL1 node per target id under each session. An interface on such an address becomes a single
 * TL1Interface instead. Each session and target node is configured through the gateway process's
 * setupEverything, and its result decides the isContentUpgraded flag. The built objects then pass
 * through the server's registered found-filter list and are added to the topology top-down, and
 * null is returned in place of the original. Objects of any other kind are returned unchanged.
 */
package com.adventnet.nms.topodb.tl1;

import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.FoundFilter;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 *TL1 Topology bulk loading support 
 * This filter expands an object.
 * If the object is gateway device, then it creates the the below objects for 
 * each access port arrd and each target id.
 *      - TL1GatewayNode to represet the mananged device
 *      - TL1GatewayAccessSession to represent the access port info
 *      - TL1Node for each target id given in access arrangement.
 *
 */

public class TL1GatewayFilter implements FoundFilter {

    /**
     * Gateway process handle, fetched on the first call that reaches that check and cached after
     * that; while it is unavailable every object is returned unchanged.
     */
    TL1GatewayProcess tl1gatewayPr = null;

    /**
     * This function does the actual filtering of objects.
     * This filter expands an object.
     * If the object is gateway device, then it creates the the below objects for 
     * each access port arrd and each target id.
     *      - TL1GatewayNode to represet the mananged device
     *      - TL1GatewayAccessSession to represent the access port info
     *      - TL1Node for each target id given in access arrangement.
     *
     * @param mo Managedobject to be applied against the filter
     * @param topoapi TopoAPI object, to provide additional information to the filter
     * @return ManagedObject's filtered object
    **/

    public ManagedObject filterObject(ManagedObject mo, TopoAPI topoapi){
        if (mo == null) return mo;
	if (topoapi == null) return mo;
        if (tl1gatewayPr == null) {
            tl1gatewayPr = TL1GatewayProcess.getHandle();
            if (tl1gatewayPr == null) {
                return mo;
            }
        }
        // Only TopoObjects carry an IP address, and networks are never expanded.
        if (!(mo instanceof TopoObject)) return mo;
        if (mo instanceof Network) return mo;

        // TL1 objects are passed through unchanged.
        if (mo instanceof TL1GatewayNode) return mo;
        // Returning early here matters because applyFilters below sends the objects built here
        // back through the registered filter list, and the TL1 nodes built here carry the
        // gateway's IP address.
        if (mo instanceof TL1GatewayAccessSession) return mo;
        if (mo instanceof TL1Node) return mo;
        if (mo instanceof TL1Interface) return mo;

        String ipaddr = ((TopoObject)mo).getIpAddress();
        // The gateway decision rests only on the IP address; an address the gateway process does
        // not list leaves the object as it is.
        if (!tl1gatewayPr.isTL1Gateway(ipaddr)) return mo;

        // An interface on a gateway address becomes a TL1Interface with the original name and
        // properties, minus name, type and classname; it is given no session: port -1 and session
        // id "unknown".
        if (((TopoObject)mo).getIsInterface()) {
            TL1Interface tli = new TL1Interface();
            tli.setName (mo.getName());
            Properties tmpp = mo.getProperties();
            tmpp.remove("name");
            tmpp.remove("type");
            tmpp.remove("classname");
            tli.setProperties(tmpp);
            tli.setTester("ping"); 
            tli.setSessionId("unknown");
            tli.setTl1port(-1);
            return tli;
        }
            
        // Non-interface objects are cast to Node here to read their parent networks, which each
        // TL1 node created below inherits.
        Vector parentNets = ((Node)mo).getParentNets();
            
        // The gateway node replaces the original object: it keeps the original name and properties
        // (minus type and classname), is marked as a group, and has no session of its own, with
        // port -1 and session id "unknown".
        TL1GatewayNode     gne  = new TL1GatewayNode();
        gne.setName (mo.getName());
        Properties tmpp = mo.getProperties();
        tmpp.remove("type");
        tmpp.remove("classname");
        gne.setProperties(tmpp);
        gne.setTester("max");
        gne.setSessionId("unknown");
        gne.setTl1port(-1);
        gne.setIsGroup(true);
        gne.setUserProperty("tl1type","gne");

        // gasHt maps each session name to that session's TL1 nodes, and tl1nodeGroup keeps the
        // sessions in port order, so the add phase can add each session and then look up its
        // nodes.
        Hashtable gasHt = new Hashtable();
        Vector tl1nodeGroup = new Vector();
        // One access session is built per port id; an empty port list leaves only the gateway node
        // to add.
        Vector ports = tl1gatewayPr.getGatewayPorts(ipaddr);
        for (int i=0; i < ports.size(); i++) {
            String gasid = (String) ports.elementAt(i);

            TL1GatewayAccessSession gas = new TL1GatewayAccessSession();
            // The session name joins address and port id, e.g. address X with port id P gives
            // "X-P"; the same name is the gasHt key.
            gas.setName (ipaddr+"-"+gasid);
            String temp[] = new String[1];
            temp[0] = gne.getName();
            // Using the gateway node's name as the only group name places the session under that
            // node.
            gas.setGroupNames(temp);
            Hashtable htt = tl1gatewayPr.getGatewayProperties(ipaddr, gasid);

            // Get the class informations. 
            String tmpStr = (String)htt.get("type");
            if (tmpStr != null) gas.setType(tmpStr);

            gas.setIpAddress((String)htt.get("ipaddress"));
            tmpStr = (String)htt.get("tl1port");
            // A missing tl1port stays null; otherwise it is trimmed and passed on as given.
            if (tmpStr != null) tmpStr=tmpStr.trim();
            gas.setPortList(tmpStr);

            gas.setDictionary((String)htt.get("dictionary"));
            gas.setConnectionHandler((String)htt.get("connectionHandler"));

            gas.setLoginCommandHt((Hashtable) htt.get("loginCommand"));
            gas.setInitCommandV((Vector) htt.get("initCommand"));
            gas.setInfoCommandV((Vector) htt.get("infoCommand"));
            gas.setStatpollCommandV((Vector) htt.get("statpollCommand"));

            gas.setIsGroup(true);
            gas.setUserProperty("tl1type","gas");
            // A uClass entry selects the user-class tester; without it, status is checked with
            // tl1ping.
            if (htt.get("uClass") != null) {
                gas.setTester("usertest");
                gas.setUClass((String)htt.get("uClass"));
            }
            else gas.setTester("tl1ping"); 

            // The table is cloned so that removing the keys already applied through setters leaves
            // the gateway process's own table intact; deviceGroupName is dropped too.
            Hashtable ht = (Hashtable) htt.clone();
            ht.remove("ipaddress");
            ht.remove("tl1port");
            // the remaining keys are copied as user properties
            ht.remove("type");
            ht.remove("dictionary");
            ht.remove("connectionHandler");
            ht.remove("loginCommand");
            ht.remove("initCommand");
            ht.remove("infoCommand");
            ht.remove("statpollCommand");
            ht.remove("uClass");
            ht.remove("deviceGroupName");

            // Substitute the actual value of APPEND_FRONT and APPEND_END with the keys
            String aptend = (String)ht.get("APPEND_FRONT");
            if (aptend != null) {
                // APPEND_FRONT and APPEND_END hold a key into the seed reader's specHash; when the
                // key is found, its value replaces it, otherwise the key itself stays as the user
                // property.
                String tapt = (String)TL1SeedReader.getInstance().specHash.get(aptend);
                if (tapt != null) ht.put("APPEND_FRONT", tapt);
            }        
            aptend = (String)ht.get("APPEND_END");
            if (aptend != null) {
                String tapt = (String)TL1SeedReader.getInstance().specHash.get(aptend);
                if (tapt != null) ht.put("APPEND_END", tapt);
            }        

            // Only String values become user properties; Hashtable or Vector values left in the
            // table are skipped.
            Enumeration eht = ht.keys();
            while (eht.hasMoreElements()) {
                String key = (String) eht.nextElement();
                Object value = ht.get(key);
                if (value instanceof String) gas.setUserProperty(key, (String)value);
            }

            // Setup counts as successful only when properties come back and include a sessionId;
            // those properties are then applied to the session.
            Properties pp = tl1gatewayPr.setupEverything(gas, true);
            String        t_port = null;
            String 	  t_sessionId = null;
            // t_port and t_sessionId are read even when setup fails, because every TL1 node under
            // this session reuses them below.
            if (pp != null) t_port = (String)pp.get("tl1port"); 
            if (pp != null) t_sessionId = (String)pp.get("sessionId"); 
            if (pp != null && t_sessionId != null) {
                gas.setProperties(pp);
                gas.setUserProperty("isContentUpgraded", "true");
            }
            else {
                // On failure the session keeps its own settings, takes the returned tl1port if it
                // parses as an integer, and is flagged as not content-upgraded.
                NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: Error - Setup failed : ") + gas.getName(), 2);
                if (t_port != null) {
                    try { gas.setTl1port(Integer.parseInt(t_port)); } 
                    catch(NumberFormatException ne) {;}
                }
                gas.setUserProperty("isContentUpgraded", "false");
            }
            // The session is queued for adding whatever the setup outcome.
            tl1nodeGroup.addElement(gas);
            
            Vector tl1nodes  = new Vector();
            // Each target id of this port becomes a TL1Node grouped under the session.
            Vector tids = tl1gatewayPr.getTargetIds(ipaddr, gasid);
            for (int j=0; j < tids.size(); j++) {
                String tid = (String) tids.elementAt(j);
                Hashtable httid = tl1gatewayPr.getTargetIdProperties(ipaddr,gasid,tid);
                TL1Node    tl = new TL1Node();

                // The node shares the session's port; a null or non-numeric t_port makes parseInt
                // throw NumberFormatException, which is logged and leaves -1.
                int iiPort = -1;
                try {
                    iiPort = Integer.parseInt(t_port);
                }
                catch(NumberFormatException ne) {NmsLogMgr.TOPOERR.log( NmsUtil.GetString(" Wrong tl1 port. Hence port has set as -1"), 2);}
                tl.setName (tid);
                String temp1[] = new String[1];
                temp1[0] = gas.getName();
                tl.setGroupNames(temp1);
                // The session id is null here when session setup returned no properties or no
                // sessionId.
                tl.setSessionId(t_sessionId);
                tl.setTl1port(iiPort);
                tl.setIpAddress(ipaddr);
                // The node takes the gateway's IP address and the original node's parent networks.
                tl.setParentNets(parentNets);

                // Get the class informations. 
                String tmpStr1 = (String)httid.get("type");
                if (tmpStr1 != null) tl.setType(tmpStr1);

                tl.setDictionary((String)httid.get("dictionary"));
                tl.setConnectionHandler((String)httid.get("connectionHandler"));

                tl.setLoginCommandHt((Hashtable) httid.get("loginCommand"));
                tl.setInitCommandV((Vector) httid.get("initCommand"));
                tl.setInfoCommandV((Vector) httid.get("infoCommand"));
                tl.setStatpollCommandV((Vector) httid.get("statpollCommand"));

                tl.setUserProperty("tl1type", "tl1node_gne");
                if (httid.get("uClass") != null) {
                    tl.setTester("usertest");
                    tl.setUClass((String)httid.get("uClass"));
                }
                else tl.setTester("tl1ping"); 

                // The same key stripping and APPEND substitution as for the session, applied to a
                // clone of the target id's table.
                Hashtable httid1 = (Hashtable) httid.clone();
                httid1.remove("ipaddress");
                httid1.remove("tl1port");
                httid1.remove("type");
                httid1.remove("dictionary");
                httid1.remove("connectionHandler");
                httid1.remove("loginCommand");
                httid1.remove("initCommand");
                httid1.remove("infoCommand");
                httid1.remove("statpollCommand");
                httid1.remove("uClass");
                httid1.remove("deviceGroupName");

                // Substitute the actual value of APPEND_FRONT and APPEND_END with the keys
                String aptend1 = (String)httid1.get("APPEND_FRONT");
                if (aptend1 != null) {
                    String tapt1 = (String)TL1SeedReader.getInstance().specHash.get(aptend1);
                    if (tapt1 != null) httid1.put("APPEND_FRONT", tapt1);
                }        
                aptend1 = (String)httid1.get("APPEND_END");
                if (aptend1 != null) {
                    String tapt1 = (String)TL1SeedReader.getInstance().specHash.get(aptend1);
                    if (tapt1 != null) httid1.put("APPEND_END", tapt1);
                }        

                Enumeration eht1 = httid1.keys();
                while (eht1.hasMoreElements()) {
                    String key = (String) eht1.nextElement();
                    Object value = httid1.get(key);
                    if (value instanceof String) tl.setUserProperty(key, (String)value);
                }

                // Here only a null result counts as failure; no sessionId check is made.
                Properties pp1 = tl1gatewayPr.setupEverything(tl, true);
                if (pp1 == null) {
                    NmsLogMgr.TOPOERR.log( NmsUtil.GetString("TL1: Error - Setup failed : ") + gas.getName(), 2);
                    tl.setUserProperty("isContentUpgraded","false");
                }
                else {
                    tl.setProperties(pp1);
                    tl.setUserProperty("isContentUpgraded", "true");
                }
                tl1nodes.addElement(tl);
            }
            // The nodes are stored under the session's name as built here, before any filtering.
            gasHt.put(gas.getName(), tl1nodes);
        }

        // Each object goes through the registered filters before being added, so other filters may
        // change it or drop it by returning null; a dropped session skips its nodes too.
        TL1GatewayNode	fgne = (TL1GatewayNode) applyFilters(gne, topoapi);
        // The loops are nested inside each level's try, so an exception while adding the gateway
        // node ends all sessions and nodes, and one while adding a session ends that session's
        // nodes.
        try {
            topoapi.addObject(fgne);
            for (int i=0; i < tl1nodeGroup.size(); i++) {
                ManagedObject gas = (ManagedObject) tl1nodeGroup.elementAt(i);
                ManagedObject fgas = applyFilters(gas,topoapi);
                if (fgas == null) continue;
                try {
                    topoapi.addObject(fgas);
                    // Nodes are looked up by the filtered session's name, which matches the gasHt
                    // key only if no filter renamed the session.
                    Vector v = (Vector) gasHt.get(fgas.getName());
                    for (int j=0; j < v.size(); j++) {
                        ManagedObject tl1node = (ManagedObject) v.elementAt(j);
                        ManagedObject ftl1node = applyFilters(tl1node,topoapi);
                        if (ftl1node == null) continue;
                        try {
                            topoapi.addObject(ftl1node);
                        }
                        catch ( Exception e) {
                            NmsLogMgr.TOPOERR.log(NmsUtil.GetString(" Exception while adding TL1Node ")+ftl1node.getName()+":"+e, 2);
                        }
                    }
                }
                catch ( Exception e) {
                    NmsLogMgr.TOPOERR.log( NmsUtil.GetString(" Exception while adding TL1GatewayAccessSession ")+fgas.getName()+":"+e+NmsUtil.GetString("\n All the TL1Nodes for this TL1GatewayAccessSession will not be added."), 2);
                }
            }
        }
        catch (Exception e) {
	    NmsLogMgr.TOPOERR.log(NmsUtil.GetString(" Exception while adding TL1GatewayNode ")+fgne.getName()+":"+e, 2);
        }

        // Null is returned in place of the original object, whose TL1 replacements have already
        // been passed to topoapi.
        return null;
    }

    /**
     * Cached reference to the server's filter list, read on first use by applyFilters.
     */
    Vector filterV = null;

    // Runs the object through all registered found filters.
    private ManagedObject applyFilters(ManagedObject mo, TopoAPI topoapi) {
        // Filters run in list order, each on the previous result; once one returns null the rest
        // are skipped and null is returned, and a filter that throws is logged while the object
        // keeps its earlier value.
        if (filterV == null) filterV = DBServer.filterList.filterList;
        if (filterV == null) return mo;
        for (int i=0; i < filterV.size(); i++) {
            FoundFilter filter = (FoundFilter) filterV.elementAt(i);
            if (mo == null) continue;
            if (filter == null) continue;
            try {
                mo = filter.filterObject(mo, topoapi);
            }
            catch (Exception e) {
                NmsLogMgr.TOPOERR.log( NmsUtil.GetString(" Exception while applying the filter ") + filter.getClass().getName()+": "+e, 2);
            }
        }
        return mo;
    }
}
