/*
 * Builds the SQL that stores PortObject rows and binds each object's values into it, on top of the
 * statements the parent managed-object handler supplies. init registers four parameterized
 * statements (select, insert, update, delete), each matched on name plus ownerName, and keeps
 * their registry IDs in static fields shared by every instance. Each getStatementsFor method takes
 * the parent's statement list, fetches its own statement by ID, binds the values and appends it,
 * so the port statement comes after the parent's. init must run before any of those methods so the
 * IDs point at registered statements.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import test.PortObject;

public class RelationalPortObject extends RelationalManagedObject {
    /**
     * IDs returned by relapi.getPreparedStatementID; being static, any later init call on any
     * instance replaces them for all instances.
     */
    static int psIDForGet,psIDForAdd,psIDForDelete,psIDForUpdate;
    public RelationalPortObject() {
     }
    
    /**
     * super.init runs before the port statements are registered. Column names go through
     * RelationalUtil.getAlias, so the SQL uses whatever names that mapping returns, while the
     * table name PortObject is written literally.
     */
    public void init(RelationalAPI relapi) {
        super.init(relapi);
        String 
           get = "select * from PortObject where ( ( " + 
                 RelationalUtil.getAlias("name") + " = ? ) AND " +
                 "( " + RelationalUtil.getAlias("ownerName") + " = ? )" + ")"; 
        psIDForGet = relapi.getPreparedStatementID(get);

        // With no column list, the six placeholders follow the table's own column order;
        // getStatementsForAdd binds them as name, ownerName, portIfIndex, portIfDescr, portState,
        // portIfSpeed.
        String add = "insert into PortObject values (  ?, ?, ?, ?, ?, ? )";
        psIDForAdd = relapi.getPreparedStatementID(add);

        // The four SET placeholders come first and the two WHERE keys last, which is why
        // getStatementsForUpdate binds name and ownerName at positions 5 and 6.
        String updateString = "update PortObject set " + 
                RelationalUtil.getAlias("portIfIndex") + " = ?," +
                RelationalUtil.getAlias("portIfDescr") + " = ?," + 
                RelationalUtil.getAlias("portState") + " = ?," +
                RelationalUtil.getAlias("portIfSpeed") + " = ?" +
                " where ( " + "( " + 
                RelationalUtil.getAlias("name") + " = ? ) AND " +
                "( " + RelationalUtil.getAlias("ownerName") + " = ? )" + ")"; 
        psIDForUpdate = relapi.getPreparedStatementID(updateString);

        String delete = "delete from PortObject where ( ( " + 
                 RelationalUtil.getAlias("name") + " = ? ) AND " +
                 "( " + RelationalUtil.getAlias("ownerName") + " = ? )" + ")"; 
        psIDForDelete = relapi.getPreparedStatementID(delete);
    }

    public boolean fillProperties(DBInterface nodeObject,
                                  Properties properties) {
        PortObject dbObject = (PortObject)nodeObject;
        // Returns false and leaves the object untouched when properties are null or have no
        // "name"; otherwise the name is taken from that entry and the whole Properties object is
        // attached.
        if (properties == null || properties.getProperty("name") == null) {
            return false;
        }
        dbObject.setName(properties.getProperty("name"));
        dbObject.setProperties(properties);
        return true;
    }
    
    /**
     * primaryKeys[0] is bound as name and primaryKeys[1] as ownerName, so an array shorter than
     * two throws ArrayIndexOutOfBoundsException.
     */
    public Vector getStatementsForGet(String[] primaryKeys) {
        Vector vec = super.getStatementsForGet(primaryKeys);
        PreparedStatementWrapper psWrapper = 
            relapi.fetchPreparedStatement(psIDForGet);
        PreparedStatement ps = psWrapper.getPreparedStatement();
        // With no prepared statement, or when binding throws SQLException, the caller gets the
        // parent's list without the select.
        if (ps != null) {
            try {
                ps.setString(1, primaryKeys[0]);
                ps.setString(2, primaryKeys[1]);
                vec.addElement(psWrapper);
            }
            catch (SQLException e) {
                System.err.println("Exception setting prepared statement " +
                                   "for  PortObject " + 
                                   primaryKeys[0] + ":" + e);
            }
        }
        return vec;
    }

    public Vector getCustomStatements(DBInterface obj, String[] primaryKey)  {
        return super.getCustomStatements(obj, primaryKey);
    }
    
    public void fillCustomProperties(DBInterface nodeObject,  
                                     ResultSet resultSet,
                                     String primaryKey) {
        super.fillCustomProperties(nodeObject, resultSet, primaryKey);
    }

    public void fillCustomProperties(DBInterface nodeObject,  
                                     ResultSet resultSet,
                                     PreparedStatement queryStatement) {
        super.fillCustomProperties(nodeObject, resultSet, queryStatement); 
    }
 
    public Vector getStatementsForAdd(DBInterface obj) {
        PortObject dbObject = (PortObject)obj;
        Vector vec = super.getStatementsForAdd(obj);
        PreparedStatementWrapper psWrapper =
            relapi.fetchPreparedStatement(psIDForAdd);

        PreparedStatement ps = psWrapper.getPreparedStatement();
        if (ps != null) {
            Properties props = dbObject.getProperties();
            try {
                ps.setString(1, db2str(props.getProperty("name")));
                ps.setString(2, db2str(props.getProperty("ownerName")));
                // Integer.parseInt turns portIfIndex "3" into 3, but a missing or non-numeric
                // value throws NumberFormatException, which the SQLException handler does not
                // catch, so it reaches the caller.
                ps.setInt(3, Integer.parseInt
                                              (props.getProperty("portIfIndex")));
                ps.setString(4, db2str(props.getProperty("portIfDescr")));
                ps.setString(5, db2str(props.getProperty("portState")));
                ps.setInt(6, Integer.parseInt
                                              (props.getProperty("portIfSpeed")));
                vec.addElement(psWrapper);

            } catch (SQLException e) {
                System.err.println("Exception setting preparedStatement " +
                                   "for  PortObject :" + e);
                e.printStackTrace();
            }
        }
        return vec;
    }

    public Vector getStatementsForDelete(DBInterface obj) {
        PortObject dbObject = (PortObject)obj;
        Vector vec = super.getStatementsForDelete(obj);
        PreparedStatementWrapper psWrapper = 
            relapi.fetchPreparedStatement(psIDForDelete);

        PreparedStatement ps = psWrapper.getPreparedStatement();
        if (ps != null) {
            try {
                // The delete keys come from getName and getOwnerName, not from the Properties used
                // by add and update.
                ps.setString(1, db2str(dbObject.getName()));
                ps.setString(2, db2str(dbObject.getOwnerName()));
                vec.addElement(psWrapper);

            } catch (SQLException e) {
                System.err.println("Exception setting preparedStatement " +
                                   "for  PortObject :" + e);
            }
        }
        return vec;
    }


    public Vector getStatementsForUpdate(DBInterface obj) {
        PortObject dbObject = (PortObject)obj;
        Vector vec = super.getStatementsForUpdate(obj);
        PreparedStatementWrapper psWrapper = 
            relapi.fetchPreparedStatement(psIDForUpdate);

        PreparedStatement ps = psWrapper.getPreparedStatement();
        if (ps != null) {
            Properties props = dbObject.getProperties();
            try {
            // Follows updateString's order: with portIfIndex "2" and portIfSpeed "100", positions
            // 1 and 4 get 2 and 100, and the WHERE keys take 5 and 6.
            ps.setInt(1, Integer.parseInt
                                              (props.getProperty("portIfIndex")));
            ps.setString(2, db2str(props.getProperty("portIfDescr")));
            ps.setString(3, db2str(props.getProperty("portState")));
            ps.setInt(4, Integer.parseInt
                                              (props.getProperty("portIfSpeed")));
            ps.setString(5, db2str(props.getProperty("name")));
            ps.setString(6, db2str(props.getProperty("ownerName")));
            vec.addElement(psWrapper);
            } catch (SQLException e) {
                System.err.println("Exception setting preparedStatement " +
                                   "for  PortObject :" + e);
                e.printStackTrace();
            }
        }
        return vec;
    }
}
