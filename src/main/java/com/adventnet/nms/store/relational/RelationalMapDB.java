/*
 * Builds and binds the parameterized SQL that stores map definitions in the MapDB table, where
 * each row is keyed by name and owner name. init registers one select, insert, update and delete
 * statement the first time any instance calls it, and keeps their ids in static fields shared by
 * every instance. Each getStatementsFor method fetches a registered statement by id, binds values
 * taken from the MapDB object, and returns it in a Vector for the caller to execute. init must run
 * before these methods, because the static ids stay 0 until then. A binding error is logged and
 * gives an empty Vector.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.mapdb.MapDB;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * This class acts as an interface for mapdb related operations between DB
 * and relational storage
 */

public class RelationalMapDB extends RelationalObject {
    /**
     * Static, so the statements are registered once for all instances, however many times init is
     * called.
     */
    static boolean initialized = false;

    /**
     * Id of the single-row select; parameter 1 is the map name and parameter 2 the owner name.
     */
    static int psIDForGet;

    /**
     * Id of the 17-value insert; its positional values follow the table's column order.
     */
    static int psIDForAdd;

    /**
     * Id of the update that rewrites 15 columns, with name and owner as parameters 16 and 17.
     */
    static int psIDForUpdate;

    /**
     * Id of the delete by name and owner name.
     */
    static int psIDForDelete;

    /**
     * This function associates the corresponding prepared statement for each
     * operation. The statements are registered only once.
     */
    public void init(RelationalAPI r) {
        // The parent's init runs on every call, before the early return, so each new instance is
        // set up even when the statements already exist.
        super.init(r);
        if (initialized == true) {
            return;
        }
        // Column names go through RelationalUtil.getAlias, so the SQL uses whatever column name is
        // mapped to each property name.
        psIDForGet = r
                .getPreparedStatementID(new StringBuffer().append(
                        "select * from MapDB ").append(" where (").append(
                        RelationalUtil.getAlias("name")).append(
                        " = ?) and (").append(
                        RelationalUtil.getAlias("ownerName"))
                        .append(" = ?)").toString());
        // No column list is given, so getStatementsForAdd must bind values in the table's exact
        // column order.
        psIDForAdd = r.getPreparedStatementID("insert into MapDB "
                + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        // The order of this SET list fixes parameter indexes 1 to 15 in getStatementsForUpdate,
        // and the WHERE keys take 16 and 17. The empty appends add nothing, so reordering or
        // adding a column means changing both places.
        psIDForUpdate = r
                .getPreparedStatementID(new StringBuffer()
                        .append("update MapDB set ").append(
                                RelationalUtil.getAlias("parentMapKey")).append(
                                "")
                        .append(" = ?,").append("").append(
                                RelationalUtil.getAlias("label")).append(
                                "")
                        .append(" = ?,").append("").append(
                                RelationalUtil.getAlias("menuName")).append(
                                "")
                        .append("  = ?,").append("").append(
                                RelationalUtil.getAlias("imageName")).append(
                                "")
                        .append(" = ?,").append("").append(
                                RelationalUtil.getAlias("treeIconFileName"))
                        .append(
                                "")
                        .append(" = ?,").append("").append(
                                RelationalUtil.getAlias("autoPlacement"))
                        .append(
                                "")
                        .append(" = ?,").append("").append(
                                RelationalUtil.getAlias("anchored")).append(
                                "")
                        .append(" = ?,").append("").append(
                                RelationalUtil.getAlias("helpDoc")).append(
                                "")
                        .append(" = ?,").append("").append(
                                RelationalUtil.getAlias("topology")).append(
                                "")
                        .append(" = ?,").append("").append(
                                RelationalUtil.getAlias("currentTopology"))
                        .append(
                                "")
                        .append(" = ?,").append("").append(
                                RelationalUtil.getAlias("webNMS"))
                        .append(
                                "")
                        .append(" = ?,").append("").append(
                                RelationalUtil.getAlias("groupName"))
                        .append(
                                "")
                        .append(" = ?,").append("").append(
                                RelationalUtil.getAlias("mapSymbolRenderer"))
                        .append(
                                "")
                        .append(" = ?,").append("").append(
                                RelationalUtil.getAlias("mapLinkRenderer"))
                        .append(
                                "")
                        .append(" = ?,").append("").append(
                                RelationalUtil.getAlias("mapListener"))
                        .append(
                                "")
                        .append(" = ?").append(" where (").append("").append(
                                RelationalUtil.getAlias("name"))
                        .append(
                                "")
                        .append("= ?) and (").append("").append(
                                RelationalUtil.getAlias("ownerName"))
                        .append(
                                "")
                        .append("= ?)").toString());
        psIDForDelete = r.getPreparedStatementID("delete from MapDB where ("
                + RelationalUtil.getAlias("name") + " = ?) and ("
                + RelationalUtil.getAlias("ownerName") + " = ?)");
        // The flag is set only after all four ids are assigned, so an exception part-way leaves it
        // false and a later init registers again.
        initialized = true;
    }

    /**
     * This method is called for retrieving the MapObject information from DB.
     */
    public Vector getStatementsForGet(String[] keys) {
        // keys must hold at least two elements, name then owner name. Otherwise indexing throws
        // ArrayIndexOutOfBoundsException, which is not caught.
        Vector v = new Vector();
        PreparedStatementWrapper pswrap = relapi
                .fetchPreparedStatement(psIDForGet);
        PreparedStatement ps = pswrap.getPreparedStatement();
        // If the wrapper has no statement, nothing is bound and an empty Vector is returned.
        if (ps != null) {
            try {
                ps.setString(1, keys[0]);
                ps.setString(2, keys[1]);
                // The wrapper is added only after both parameters are bound, so a failed bind
                // never leaves a half-bound statement in the result.
                v.addElement(pswrap);
            } catch (SQLException sqe) {
                NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil
                        .GetString("Exception setting prepared statement for MapDB, ")).append(
                        keys[0]).append(" ").append(keys[1]).append(" : ")
                        .toString(), sqe);
            }
        }
        return v;
    }

    /**
     * Custom statements can be added here to retrieve MapDB informations
     * from DB.
     */
    public Vector getCustomStatements(DBInterface dbif, String[] keys) {
        // The cast throws ClassCastException for any object that is not a MapDB. The empty Vector
        // means no extra queries run for a map.
        MapDB mapdb = (MapDB) dbif;
        Vector v = new Vector();
        return v;
    }

    /**
     * The three fillCustomProperties overloads do nothing, because every map field comes straight
     * from its own table row.
     */
    public void fillCustomProperties(DBInterface m, ResultSet rs,
            String type) {
    }

    public void fillCustomProperties(DBInterface m, ResultSet rs,
            PreparedStatement ps) {
    }

    public void fillCustomProperties(DBInterface m, ResultSet rs,
            int psid) {
    }

    /**
     * This method returns the vector with prepare statement's associated for
     * adding DB information about Mapdb.
     */
    public Vector getStatementsForAdd(DBInterface dbif) {
        MapDB mapdb = (MapDB) dbif;
        Vector v = new Vector();
        PreparedStatementWrapper pswrap = relapi
                .fetchPreparedStatement(psIDForAdd);
        PreparedStatement ps = pswrap.getPreparedStatement();
        if (ps != null) {
            // Values are read from the Properties rather than from getters. A key that is missing
            // gives null from getProperty, and that null is passed on to db2str.
            Properties p = mapdb.getProperties();
            try {
                // Binding starts with name and owner name as columns 1 and 2. The remaining 15
                // follow in the same order as the update's SET list.
                ps.setString(1, db2str(p.getProperty("name")));
                ps.setString(2, db2str(p.getProperty("ownerName")));
                ps.setString(3, db2str(p.getProperty("parentMapKey")));
                ps.setString(4, db2str(p.getProperty("label")));
                ps.setString(5, db2str(p.getProperty("menuName")));
                ps.setString(6, db2str(p.getProperty("imageName")));
                ps.setString(7, db2str(p
                        .getProperty("treeIconFileName")));
                ps.setString(8, db2str(p.getProperty("autoPlacement")));
                ps.setString(9, db2str(p.getProperty("anchored")));
                ps.setString(10, db2str(p.getProperty("helpDoc")));
                ps.setString(11, db2str(p.getProperty("topology")));
                ps.setString(12, db2str(p
                        .getProperty("currentTopology")));
                ps.setString(13, db2str(p.getProperty("webNMS")));
                ps.setString(14, db2str(p.getProperty("groupName")));
                ps.setString(15, db2str(p
                        .getProperty("mapSymbolRenderer")));
                ps.setString(16, db2str(p.getProperty("mapLinkRenderer")));
                ps
                        .setString(17, db2str(p
                                .getProperty("mapListener")));
                // The wrapper is added only when all 17 bindings succeed.
                v.addElement(pswrap);
            } catch (SQLException sqe) {
                NmsLogMgr.MAPERR.fail(NmsUtil
                        .GetString("Exception setting preparedStatement for MapDB:"), sqe);
            }
        }
        return v;
    }

    /**
     * This method returns the vector with prepare statement's associated for
     * deleting DB information about Mapdb.
     */
    public Vector getStatementsForDelete(DBInterface dbif) {
        MapDB mapdb = (MapDB) dbif;
        Vector v = new Vector();
        PreparedStatementWrapper pswrap = relapi
                .fetchPreparedStatement(psIDForDelete);
        PreparedStatement ps = pswrap.getPreparedStatement();
        if (ps != null) {
            try {
                // Unlike add and update, delete takes its key from the getName and getOwnerName
                // getters, not from the Properties.
                ps.setString(1, db2str(mapdb.getName()));
                ps.setString(2, db2str(mapdb.getOwnerName()));
                v.addElement(pswrap);
            } catch (SQLException sqe) {
                NmsLogMgr.MAPERR.fail(NmsUtil
                        .GetString("Exception setting preparedStatement for MapDB:"), sqe);
            }
        }
        return v;
    }

    /**
     * This method returns the vector with prepare statement's associated for
     * updating DB information about Mapdb.
     */
    public Vector getStatementsForUpdate(DBInterface dbif) {
        MapDB mapdb = (MapDB) dbif;
        Vector v = new Vector();
        PreparedStatementWrapper pswrap = relapi
                .fetchPreparedStatement(psIDForUpdate);
        PreparedStatement ps = pswrap.getPreparedStatement();
        if (ps != null) {
            Properties p = mapdb.getProperties();
            try {
                // Indexes follow the SET list built in init. For example, a changed label is bound
                // at 2 and mapListener at 15, and the row is found through name at 16 and owner
                // name at 17.
                ps.setString(1, db2str(p.getProperty("parentMapKey")));
                ps.setString(2, db2str(p.getProperty("label")));
                ps.setString(3, db2str(p.getProperty("menuName")));
                ps.setString(4, db2str(p.getProperty("imageName")));
                ps.setString(5, db2str(p
                        .getProperty("treeIconFileName")));
                ps.setString(6, db2str(p.getProperty("autoPlacement")));
                ps.setString(7, db2str(p.getProperty("anchored")));
                ps.setString(8, db2str(p.getProperty("helpDoc")));
                ps.setString(9, db2str(p.getProperty("topology")));
                ps.setString(10, db2str(p
                        .getProperty("currentTopology")));
                ps.setString(11, db2str(p.getProperty("webNMS")));
                ps.setString(12, db2str(p.getProperty("groupName")));
                ps.setString(13, db2str(p
                        .getProperty("mapSymbolRenderer")));
                ps.setString(14, db2str(p.getProperty("mapLinkRenderer")));
                ps.setString(15, db2str(p.getProperty("mapListener")));
                ps
                        .setString(16, db2str(p
                                .getProperty("name")));
                ps.setString(17, db2str(p.getProperty("ownerName")));
                // Only a fully bound statement is returned. A bind failure is logged and an empty
                // Vector comes back.
                v.addElement(pswrap);
            } catch (SQLException sqe) {
                NmsLogMgr.MAPERR.fail(NmsUtil
                        .GetString("Exception setting preparedStatement for MapDB:"), sqe);
            }
        }
        return v;
    }

    /**
     * This method fills the properties of the object based on the input
     * properties object.
     */
    public boolean fillProperties(DBInterface dbif, Properties p) {
        MapDB mapdb = (MapDB) dbif;
        // With null input or no name property, the method returns false and leaves the object
        // untouched. Otherwise the whole Properties object is handed to setProperties.
        if (p == null || p.getProperty("name") == null) {
            return false;
        }
        mapdb.setProperties(p);
        return true;
    }
}
