/*
 * Maps Printer objects to rows of a Printer table, adding printer-status fields to the statements
 * produced by the parent SNMP-node handler. init builds select, insert, update and delete
 * statements keyed by name and ownerName and stores their IDs in static fields that all instances
 * share. For every operation the parent's list is obtained first, then this class fetches its own
 * prepared statement, fills its placeholders from the object and appends it at the end. init has
 * to be called before the statement methods are used.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import test.Printer;

class RelationalPrinter extends RelationalSnmpNode {
    
    /**
     * Shared by every RelationalPrinter; each init call re-registers the SQL and overwrites these
     * IDs.
     */
    static int psIDForGet,psIDForAdd,psIDForDelete,psIDForUpdate;
    public RelationalPrinter() {
     }
    
    /**
     * super.init is called first; column names pass through RelationalUtil.getAlias while the
     * table name Printer stays literal.
     */
    public void init(RelationalAPI relapi) {
        super.init(relapi);
        String 
           get = "select * from Printer where ( ( " + 
                 RelationalUtil.getAlias("name") + " = ? ) AND " +
                 "( " + RelationalUtil.getAlias("ownerName") + " = ? )" + ")"; 
        psIDForGet = relapi.getPreparedStatementID(get);

        // No column list is given, so binding order must match the table: name, ownerName,
        // deviceStatus, printerStatus, printerDetectedErrStatus, consoleDispBufferText.
        String add = "insert into Printer values (  ?, ?, ?, ?, ?, ? )";
        psIDForAdd = relapi.getPreparedStatementID(add);

        // Three integer status columns and one text column are set, then name and ownerName in the
        // WHERE clause fill placeholders 5 and 6.
        String updateString = "update Printer set " + 
                RelationalUtil.getAlias("deviceStatus") + " = ?," +
                RelationalUtil.getAlias("printerStatus") + " = ?," + 
                RelationalUtil.getAlias("printerDetectedErrStatus") + " = ?," + 
                RelationalUtil.getAlias("consoleDispBufferText") + " = ?" + 
                " where ( " + "( " + 
                RelationalUtil.getAlias("name") + " = ? ) AND " +
                "( " + RelationalUtil.getAlias("ownerName") + " = ? )" + ")"; 
        psIDForUpdate = relapi.getPreparedStatementID(updateString);

        String delete = "delete from Printer where ( ( " + 
                 RelationalUtil.getAlias("name") + " = ? ) AND " +
                 "( " + RelationalUtil.getAlias("ownerName") + " = ? )" + ")"; 
        psIDForDelete = relapi.getPreparedStatementID(delete);
    }

    public boolean fillProperties(DBInterface nodeObject,
                                  Properties properties) {
        Printer dbObject = (Printer)nodeObject;
        // Null properties or a missing "name" entry yield false with no change to the Printer;
        // otherwise name is copied out and the Properties object itself is stored on it.
        if (properties == null || properties.getProperty("name") == null) {
            return false;
        }
        dbObject.setName(properties.getProperty("name"));
        dbObject.setProperties(properties);
        return true;
    }
    
    /**
     * Binds primaryKeys[0] to name and primaryKeys[1] to ownerName; fewer than two keys raises
     * ArrayIndexOutOfBoundsException.
     */
    public Vector getStatementsForGet(String[] primaryKeys) {
        Vector vec = super.getStatementsForGet(primaryKeys);
        PreparedStatementWrapper psWrapper = 
            relapi.fetchPreparedStatement(psIDForGet);
        PreparedStatement ps = psWrapper.getPreparedStatement();
        // If no statement is available, or setString throws SQLException, only the parent's
        // statements are returned.
        if (ps != null) {
            try {
                ps.setString(1, primaryKeys[0]);
                ps.setString(2, primaryKeys[1]);
                vec.addElement(psWrapper);
            }
            catch (SQLException e) {
                System.err.println("Exception setting prepared statement " +
                                   "for  Printer " + 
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
        Printer dbObject = (Printer)obj;
        Vector vec = super.getStatementsForAdd(obj);
        PreparedStatementWrapper psWrapper =
            relapi.fetchPreparedStatement(psIDForAdd);

        PreparedStatement ps = psWrapper.getPreparedStatement();
        if (ps != null) {
            Properties props = dbObject.getProperties();
            try {
                ps.setString(1, db2str(props.getProperty("name")));
                ps.setString(2, db2str(props.getProperty("ownerName")));
                // Three of the six values are parsed as integers, e.g. deviceStatus "2" binds 2;
                // an absent or non-numeric entry throws NumberFormatException, which escapes
                // because only SQLException is caught here.
                ps.setInt(3, Integer.parseInt
                                              (props.getProperty("deviceStatus")));
                ps.setInt(4, Integer.parseInt
                                              (props.getProperty("printerStatus")));
                ps.setInt(5, Integer.parseInt
                                              (props.getProperty("printerDetectedErrStatus")));
                ps.setString(6, db2str(props.getProperty("consoleDispBufferText")));
                vec.addElement(psWrapper);

            } catch (SQLException e) {
                System.err.println("Exception setting preparedStatement " +
                                   "for  Printer :" + e);
                e.printStackTrace();
            }
        }
        return vec;
    }

    public Vector getStatementsForDelete(DBInterface obj) {
        Printer dbObject = (Printer)obj;
        Vector vec = super.getStatementsForDelete(obj);
        PreparedStatementWrapper psWrapper = 
            relapi.fetchPreparedStatement(psIDForDelete);

        PreparedStatement ps = psWrapper.getPreparedStatement();
        if (ps != null) {
            try {
                // Uses the Printer's getName and getOwnerName as keys rather than its Properties.
                ps.setString(1, db2str(dbObject.getName()));
                ps.setString(2, db2str(dbObject.getOwnerName()));
                vec.addElement(psWrapper);

            } catch (SQLException e) {
                System.err.println("Exception setting preparedStatement " +
                                   "for  Printer :" + e);
            }
        }
        return vec;
    }


    public Vector getStatementsForUpdate(DBInterface obj) {
        Printer dbObject = (Printer)obj;
        Vector vec = super.getStatementsForUpdate(obj);
        PreparedStatementWrapper psWrapper = 
            relapi.fetchPreparedStatement(psIDForUpdate);

        PreparedStatement ps = psWrapper.getPreparedStatement();
        if (ps != null) {
            Properties props = dbObject.getProperties();
            try {
            // Same order as updateString: printerStatus "3" lands at position 2 as 3,
            // consoleDispBufferText at 4 as a string, and the name and ownerName keys at 5 and 6.
            ps.setInt(1, Integer.parseInt
                                              (props.getProperty("deviceStatus")));
            ps.setInt(2, Integer.parseInt
                                              (props.getProperty("printerStatus")));
            ps.setInt(3, Integer.parseInt
                                              (props.getProperty("printerDetectedErrStatus")));
            ps.setString(4, db2str(props.getProperty("consoleDispBufferText")));
            ps.setString(5, db2str(props.getProperty("name")));
            ps.setString(6, db2str(props.getProperty("ownerName")));
            vec.addElement(psWrapper);
            } catch (SQLException e) {
                System.err.println("Exception setting preparedStatement " +
                                   "for  Printer :" + e);
                e.printStackTrace();
            }
        }
        return vec;
    }
}
