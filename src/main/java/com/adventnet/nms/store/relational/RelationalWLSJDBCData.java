/*
 * Writes WLSJDBCData objects as rows of the AM_WLS_JDBCData table, whose columns come from
 * RelationalUtil metadata. The first init call prepares a positional INSERT with one placeholder
 * per column and keeps its ID in a static field shared by all instances. getStatementsForAdd binds
 * the object's properties to that statement through setValuesForInsert and returns it in a Vector.
 * Get, update, delete and custom requests yield empty vectors, so this class handles only inserts
 * and property filling.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.wlogic.data.WLSJDBCData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalWLSJDBCData extends RelationalObject {
   /**
    * Static, so only the first init in the JVM registers the insert statement.
    */
   static boolean initialized = false;
   static int psIDForAdd;
   private com.adventnet.nms.store.relational.MetaDataInfo metaDataInfo = null;

   public void init(RelationalAPI relapi) {
      super.init(relapi);
      // The metadata is fetched again on every init, before the early return, so later instances
      // still get metaDataInfo set.
      metaData = RelationalUtil.getMetaData("AM_WLS_JDBCData");
      metaDataInfo = RelationalUtil.getMetaData("AM_WLS_JDBCData");
      if(initialized)
         return;
      
      // This must run after metaDataInfo is assigned, since getInsertString reads its column names
      // and table name.
      String prepareSqlStringForAdd = getInsertString();
      psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
      initialized = true;
   }

   /**
    * The cast comes first, so a wrong object type throws ClassCastException even when p is null.
    */
   public boolean fillProperties(DBInterface dbObj, Properties p)
    {
        WLSJDBCData obj = (WLSJDBCData)dbObj;
        // Requires resourceName and componentName; the properties are set on the given object.
        if ( (p == null) || (p.getProperty("resourceName") == null)
            || (p.getProperty("componentName") == null)
        ) {
            return false;
        }

        obj.setProperties(p);
        return true;
    }

   public Vector getStatementsForGet(String args[]){
      Vector v = new Vector();
      return v;
   }


   public Vector getCustomStatements(DBInterface dbInterface ,String args[]){
      Vector v = new Vector();
      return v;
   }

   public Vector getStatementsForAdd(DBInterface dbObj){
      WLSJDBCData obj = (WLSJDBCData)dbObj;
      Vector v = new Vector();
      PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
      PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
      if(preparedStatementForAdd != null){
         // componentName and type are dropped from the properties before binding, so
         // setValuesForInsert never gets them.
         Properties p = obj.getProperties();
         p.remove("componentName");
         p.remove("type");
         try{
             setValuesForInsert(metaDataInfo, preparedStatementForAdd, p);
             v.addElement(ps);
         }catch(SQLException sqle) {
            // A binding failure is logged and printed, and the statement is left out of the
            // vector.
            System.err.println("Exception setting preparedStatement for WLSJDBCData :" +sqle);
            sqle.printStackTrace();
         }
      }
      return v;
   }

   public Vector getStatementsForDelete(DBInterface dbObj){
      Vector v = new Vector();
      return v;
   }

   public Vector getStatementsForUpdate(DBInterface dbObj){
      Vector v  = new Vector();
      return v;
   }


   /**
    * With two columns the loop adds one "?," and then "? )", giving "INSERT INTO <table> VALUES
    * (?,? )". A zero-column table still gets one placeholder.
    */
   String getInsertString() {
       int numOfCols = metaDataInfo.getColumnNames().length;
       String insertString = "INSERT INTO "+ metaDataInfo.getTableName() + " VALUES (";
       for(int i=0; i< numOfCols-1; i++ ) {
           insertString += "?,";
       }
       insertString += "? )";
       return insertString;
   }

   /**
    * These overloads do nothing, so no custom columns are read for this type.
    */
   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id){
   }

   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt){
   }

   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String key){
   }
}
