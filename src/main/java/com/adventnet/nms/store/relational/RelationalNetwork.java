/*
 * Builds and binds SQL that stores Network topology objects, extending the statements the
 * RelationalTopoObject parent builds for the shared ManagedObject and TopoObject tables. init
 * registers, once for all instances, a three-table select, insert, update and delete on the
 * Network table, and three lookup queries. These lookups find the nodes owning the network's IP
 * addresses, the IP addresses in the network, and the child networks with their netmasks.
 * getCustomStatements binds the three lookups. fillCustomProperties then identifies each ResultSet
 * by its statement id and fills the matching Network list. For add, delete and update, the
 * Network-table statement is appended after the parent's statements in the returned Vector.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Relational storage handler for Network objects.
 */

public class RelationalNetwork extends RelationalTopoObject {
    /**
     * Static, so every instance shares one set of registered statement ids.
     */
    static boolean initialized = false;

    /**
     * Id of the select joining ManagedObject, TopoObject and Network on the same name and owner.
     */
    static int psIDForGet;

    static int psIDForAdd;

    static int psIDForUpdate;

    static int psIDForDelete;

    /**
     * Id of the query for the parentNode of every IpAddress row whose parentNet matches.
     */
    static int psIDForCustomStatement1;

    /**
     * Id of the query for the IP addresses in the network. Its column list depends on
     * appendDomainName at the time it was first registered.
     */
    static int psIDForCustomStatement2;

    /**
     * Id of the query for the child networks and their netmasks.
     */
    static int psIDForCustomStatement3;

    /**
     * Per instance and reset on every init, unlike the static ids. It therefore may not match the
     * column list registered earlier for statement 2, so the code reading that statement also
     * checks the column count.
     */
    boolean appendDomainName = false;

    /**
     * This function associates the corresponding prepared statement for each
     * operation. The statements are registered only once.
     */
    public void init(RelationalAPI r) {
        super.init(r);
        // This runs before the early return, so each instance reads the flag even when the
        // statements already exist.
        appendDomainName = NetWatchUtil.isDomainNameColumnExist();
        if (initialized == true) {
            return;
        }
        // The same name and owner are bound to each of the three tables, giving six parameters:
        // odd indexes take the name and even indexes take the owner.
        psIDForGet = r.getPreparedStatementID(new String(new StringBuffer()
                .append("select * from ManagedObject,TopoObject,Network ")
                .append(" where ( ManagedObject.").append(
                        RelationalUtil.getAlias("name")).append(" = ? ").append(
                        " AND ManagedObject.").append(
                        RelationalUtil.getAlias("ownerName")).append(" = ? ").append(
                        " AND TopoObject.").append(
                        RelationalUtil.getAlias("name")).append(" = ? ").append(
                        " AND TopoObject.").append(
                        RelationalUtil.getAlias("ownerName")).append(" = ? ").append(
                        " AND Network.").append(
                        RelationalUtil.getAlias("name")).append(" = ? ").append(
                        " AND Network.").append(
                        RelationalUtil.getAlias("ownerName")).append(" = ? )").toString()));
        // Six positional values: name, discover, discoveryStatus, ownerName, parentNetwork,
        // parentNetmask, matching the bindings in getStatementsForAdd.
        psIDForAdd = r.getPreparedStatementID("insert into Network "
                + " values (?,?,?,?,?,?)");
        // In the SET list, discover is 1, discoveryStatus 2, parentNetwork 3 and parentNetmask 4.
        // The WHERE clause uses name at 5 and owner at 6.
        psIDForUpdate = r.getPreparedStatementID(new String(new StringBuffer().append(
                "update Network set ").append(
                RelationalUtil.getAlias("discover")).append(" = ?,").append(
                RelationalUtil.getAlias("discoveryStatus")).append(" = ?,").append(
                RelationalUtil.getAlias("parentNetwork")).append(" = ?,").append(
                RelationalUtil.getAlias("parentNetmask")).append(" = ?").append(" where (").append(
                RelationalUtil.getAlias("name")).append(" = ? ").append(" AND ").append(
                RelationalUtil.getAlias("ownerName")).append("= ? )").toString()));
        psIDForDelete = r.getPreparedStatementID(
                new StringBuffer().append("delete from Network ")
                .append(" where (").append(RelationalUtil.getAlias("name")).append("= ?").append(" AND ").append(
                        RelationalUtil.getAlias("ownerName")).append(" = ? )").toString());
        psIDForCustomStatement1 = r.getPreparedStatementID(new StringBuffer().append(
                "select ").append(
                RelationalUtil.getAlias("parentNode")).append("  from ").append(
                "IpAddress ").append(" where  ( ").append(
                RelationalUtil.getAlias("parentNet")).append(" = ?").append(")").toString());
        // Result column 1 is the TopoObject ipAddress, column 2 the owner, and column 3 the
        // domainName when the flag is set.
        String selectwhere = new StringBuffer().append(
                "select TopoObject.").append(
                RelationalUtil.getAlias("ipAddress")).append(", TopoObject.").append(
                RelationalUtil.getAlias("ownerName")).toString();
        if (appendDomainName) {
            selectwhere = new StringBuffer().append(selectwhere).append(", TopoObject.").append(
                    RelationalUtil.getAlias("domainName")).toString();
        }
        psIDForCustomStatement2 = r.getPreparedStatementID(new StringBuffer().append(
                selectwhere).append("  from ").append(
                " TopoObject , IpAddress").append(" where ( ").append(
                " TopoObject.").append(
                RelationalUtil.getAlias("name")).append(" = IpAddress.").append(
                RelationalUtil.getAlias("name")).append(" AND ").append(
                " TopoObject.").append(
                RelationalUtil.getAlias("ownerName")).append(" = IpAddress.").append(
                RelationalUtil.getAlias("ownerName")).append(" AND ").append(
                " IpAddress.").append(
                RelationalUtil.getAlias("parentNet")).append(" = ? )").toString());
        // Child networks are the Network rows whose parentNetwork is the parameter. Each is joined
        // to its TopoObject through ipAddress equal to the network name so that netmask can be
        // read.
        psIDForCustomStatement3 = r.getPreparedStatementID(new StringBuffer().append(
                "select  Network.").append(
                RelationalUtil.getAlias("name")).append(",").append(
                " TopoObject.").append(
                RelationalUtil.getAlias("netmask")).append(" from Network, TopoObject ").append(
                " where  ( Network.").append(
                RelationalUtil.getAlias("parentNetwork")).append(" = ? ").append(
                " AND TopoObject.").append(
                RelationalUtil.getAlias("ipAddress")).append(" = Network.").append(
                RelationalUtil.getAlias("name")).append(" AND ").append(
                " TopoObject.").append(
                RelationalUtil.getAlias("ownerName")).append(" = Network.").append(
                RelationalUtil.getAlias("ownerName")).append(" )").toString());
        // Set only after all seven ids are assigned.
        initialized = true;
    }

    public void fillCustomProperties(DBInterface m, ResultSet rs,
            String type) {
        // No Network-specific handling exists for this overload or the next, so both defer to the
        // parent.
        super.fillCustomProperties(m, rs, type);
    }

    public void fillCustomProperties(DBInterface m, ResultSet rs,
            PreparedStatement ps) {
        super.fillCustomProperties(m, rs, ps);
    }

    /**
     * This method fills the custom properties of the object which are not
     * directly found in the table.
     */
    public void fillCustomProperties(DBInterface m, ResultSet rs,
            int psid) {
        Network net = (Network) m;
        // The psid is compared with the three lookup ids. Any other id, including those of the
        // parent's statements, is passed to the parent.
        if (psid == psIDForCustomStatement1) {
            String prop = "";
            // A new Vector replaces any earlier nodes before reading. If reading fails part-way,
            // the nodes read so far remain.
            net.setNodes(new Vector());
            try {
                while (rs.next() == true) {
                    prop = rs.getString(1);
                    // Null, the text "null" in any case, and blank values are skipped. For
                    // example, rows "n1", "NULL" and " " give the nodes ["n1"].
                    if ((prop == null) || prop.equalsIgnoreCase("null")
                            || prop.trim().equals("")) {
                        //NOP
                    } else {
                        net.getNodes().addElement(prop);
                    }
                }
            } catch (Exception e) {
                NmsLogMgr.TOPOERR.fail(new StringBuffer().append(NmsUtil
                        .GetString("fillCustomproperties relnet Exception")).append(e).toString(), e);
            }
        } else if (psid == psIDForCustomStatement2) {
            try {
                // The IP address list is rebuilt from scratch. Null values from column 1 are added
                // as they are.
                net.setIpaddrs(new Vector());
                String prop = "";
                while (rs.next() == true) {
                    prop = rs.getString(1);
                    // The real name is built only when the flag is set and the registered query
                    // really has a third column. In that case column 1 and the domainName are
                    // passed to NetWatchUtil.getRealName, and its result is stored instead.
                    if (appendDomainName && rs.getMetaData().getColumnCount() >= 3) {
                        prop = NetWatchUtil.getRealName(prop, rs.getString(3));
                    }
                    net.getIpaddrs().addElement(prop);
                }
            } catch (Exception e) {
                NmsLogMgr.TOPOERR.fail(new StringBuffer().append(NmsUtil
                        .GetString("fillCustomProperties relnet Exception")).append(e).toString(), e);
            }
        } else if (psid == psIDForCustomStatement3) {
            try {
                // The subnet and mask lists grow together, so entry i of one pairs with entry i of
                // the other.
                net.setSubNets(new Vector());
                net.setSubNetMasks(new Vector());
                String subnet = "";
                String subnetmask = "";
                while (rs.next() == true) {
                    subnet = rs.getString(1);
                    subnetmask = rs.getString(2);
                    net.getSubNets().addElement(subnet);
                    net.getSubNetMasks().addElement(subnetmask);
                }
            } catch (Exception ex) {
                NmsLogMgr.TOPOERR.fail(new StringBuffer().append(NmsUtil
                        .GetString("fillCustomProperties relnet Exception")).append(ex).toString(), ex);
            }
        } else {
            super.fillCustomProperties(m, rs, psid);
        }
    }

    /**
     * This method returns various other dependent objects which are directly
     * associated with the Network.
     */
    public Vector getCustomStatements(DBInterface dbif, String[] keys) {
        // The cast makes a non-Network argument throw ClassCastException. The lookups are appended
        // to the parent's Vector, so the parent's queries come first.
        ManagedObject mo = (Network) dbif;
        Vector retrieveStmts = super.getCustomStatements(dbif, keys);
        PreparedStatementWrapper pswrap = relapi.fetchPreparedStatement(psIDForCustomStatement1);
        PreparedStatement ps = pswrap.getPreparedStatement();
        if (ps != null) {
            try {
                // The parameter is built by NmsUtil.getKey from keys[0] and the object's own owner
                // name, not from keys[1]. All three lookups use this same value.
                ps.setString(1, db2str(NmsUtil.getKey(keys[0],
                        mo.getOwnerName())));
                retrieveStmts.addElement(pswrap);
            } catch (SQLException sqle) {
                NmsLogMgr.TOPOERR.fail(NmsUtil
                        .GetString("Exception setting preparedStatement for NETWORK:"), sqle);
            }
        }
        // Each lookup binds on its own, so one that fails is logged while the others are still
        // added.
        pswrap = relapi.fetchPreparedStatement(psIDForCustomStatement2);
        ps = pswrap.getPreparedStatement();
        if (ps != null) {
            try {
                ps.setString(1, db2str(NmsUtil.getKey(keys[0],
                        mo.getOwnerName())));
                retrieveStmts.addElement(pswrap);
            } catch (SQLException sqle) {
                NmsLogMgr.TOPOERR.fail(NmsUtil
                        .GetString("Exception setting preparedStatement for NETWORK:"), sqle);
            }
        }
        pswrap = relapi.fetchPreparedStatement(psIDForCustomStatement3);
        ps = pswrap.getPreparedStatement();
        if (ps != null) {
            try {
                ps.setString(1, db2str(NmsUtil.getKey(keys[0],
                        mo.getOwnerName())));
                retrieveStmts.addElement(pswrap);
            } catch (SQLException sqle) {
                NmsLogMgr.TOPOERR.fail(NmsUtil
                        .GetString("Exception setting preparedStatement for NETWORK:"), sqle);
            }
        }
        return retrieveStmts;
    }

    /**
     * This method is called for retrieving the network information from DB.
     */
    public Vector getStatementsForGet(String[] keys) {
        // keys must hold the name and then the owner name. Fewer than two elements throws
        // ArrayIndexOutOfBoundsException, which is not caught.
        Vector v = new Vector();
        PreparedStatementWrapper pswrap = relapi
                .fetchPreparedStatement(psIDForGet);
        PreparedStatement ps = pswrap.getPreparedStatement();
        if (ps != null) {
            try {
                ps.setString(1, keys[0]);
                ps.setString(2, keys[1]);
                ps.setString(3, keys[0]);
                ps.setString(4, keys[1]);
                ps.setString(5, keys[0]);
                ps.setString(6, keys[1]);
                v.addElement(pswrap);
            } catch (SQLException sqe) {
                NmsLogMgr.TOPOERR.fail(new StringBuffer().append(NmsUtil
                        .GetString("Exception setting preparedStatement for NETWORK ")).append(keys[0]).toString(), sqe);
            }
        }
        return v;
    }

    /**
     * This method fills the properties of the object based on the input
     * properties object.
     */
    public boolean fillProperties(DBInterface m, Properties p) {
        Network nw = (Network) m;
        // With null input or no name property, the method returns false and the object is left
        // unchanged.
        if (p == null || p.getProperty("name") == null) {
            return false;
        }
        // The name is set before the whole Properties object is applied.
        nw.setName(p.getProperty("name"));
        nw.setProperties(p);
        return true;
    }

    /**
     * This method returns the vector with prepare statement's associated for
     * adding DB information about Network object.
     */
    public Vector getStatementsForAdd(DBInterface m) {
        Network nw = (Network) m;
        // The parent's statements come first in the Vector, ahead of the Network-table insert.
        Vector addStmts = super.getStatementsForAdd(m);
        PreparedStatementWrapper pswrap = relapi.fetchPreparedStatement(psIDForAdd);
        PreparedStatement ps = pswrap.getPreparedStatement();
        if (ps != null) {
            Properties p = nw.getProperties();
            try {
                ps.setString(1, db2str(p.getProperty("name")));
                ps.setString(2, db2str(p.getProperty("discover")));
                // Integer.parseInt throws NumberFormatException on a missing or non-numeric
                // discoveryStatus. Only SQLException is caught here, so that exception propagates
                // to the caller.
                ps.setInt(3, Integer.parseInt(p.getProperty("discoveryStatus")));
                ps.setString(4, db2str(p.getProperty("ownerName")));
                ps.setString(5, db2str(p.getProperty("parentNetwork")));
                ps.setString(6, db2str(p.getProperty("parentNetmask")));
                addStmts.addElement(pswrap);
            } catch (SQLException sqle) {
                NmsLogMgr.TOPOERR.fail(new StringBuffer().append(NmsUtil
                        .GetString("Exception setting preparedStatement for NETWORK:")).append(sqle).toString(), sqle);
            }
        }

        return addStmts;
    }

    /**
     * This method returns the vector with prepare statement's associated for
     * deleting DB information about Network object.
     */
    public Vector getStatementsForDelete(DBInterface m) {
        ManagedObject mo = (Network) m;
        // The key is read through getters. The Network delete is placed after the parent's delete
        // statements.
        Vector delStmts = super.getStatementsForDelete(m);
        PreparedStatementWrapper pswrap = relapi.fetchPreparedStatement(psIDForDelete);
        PreparedStatement ps = pswrap.getPreparedStatement();
        if (ps != null) {
            try {
                ps.setString(1, db2str(mo.getName()));
                ps.setString(2, db2str(mo.getOwnerName()));
                delStmts.addElement(pswrap);
            } catch (SQLException sqle) {
                NmsLogMgr.TOPOERR.fail(NmsUtil
                        .GetString("Exception setting preparedStatement for NETWORK:"), sqle);
            }
        }

        return delStmts;
    }

    /**
     * This method returns the vector with prepare statement's associated for
     * updating DB information about Network object.
     */
    public Vector getStatementsForUpdate(DBInterface m) {
        Network nw = (Network) m;
        // The parent's update statements are placed first in the Vector.
        Vector updateStmts = super.getStatementsForUpdate(m);
        PreparedStatementWrapper pswrap = relapi.fetchPreparedStatement(psIDForUpdate);
        PreparedStatement ps = pswrap.getPreparedStatement();
        if (ps != null) {
            Properties p = nw.getProperties();
            try {
                ps.setString(1, db2str(p.getProperty("discover")));
                // As in add, a missing or non-numeric discoveryStatus makes Integer.parseInt throw
                // past the SQLException handler.
                ps.setInt(2, (Integer.parseInt(p.getProperty("discoveryStatus"))));
                ps.setString(3, db2str(p.getProperty("parentNetwork")));
                ps.setString(4, db2str(p.getProperty("parentNetmask")));
                // The key is bound last, at 5 and 6, to match the WHERE clause registered in init.
                ps.setString(5, db2str(p.getProperty("name")));
                ps.setString(6, db2str(p.getProperty("ownerName")));
                updateStmts.addElement(pswrap);
            } catch (SQLException sqle) {
                NmsLogMgr.TOPOERR.fail(new StringBuffer().append(NmsUtil
                        .GetString("Exception setting preparedStatement for NETWORK:")).append(sqle).toString(), sqle);
            }
        }
        return updateStmts;
    }
}
