/*
 * Writes WLSServletData objects as rows of the AM_WLS_ServletData table, whose columns come from
 * RelationalUtil metadata. init registers a positional INSERT, with one placeholder per metadata
 * column, once for all instances through static fields. getStatementsForAdd binds the object's
 * properties to that statement with setValuesForInsert and returns it in a Vector. Get, update,
 * delete and custom requests return empty vectors, so this class only adds rows and fills objects
 * from properties.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.wlogic.data.WLSServletData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalWLSServletData extends RelationalObject {
   /**
    * Static, so the first init call anywhere in the JVM registers the insert and later calls skip
    * that step.
    */
   static boolean initialized = false;
   static int psIDForAdd;
   private MetaDataInfo metaDataInfo = null;

   public void init(RelationalAPI relapi) {
      super.init(relapi);
      // Both metadata fields are assigned on every init before the early return, so each instance
      // has what setValuesForInsert needs.
      metaData = RelationalUtil.getMetaData("AM_WLS_ServletData");
      metaDataInfo = RelationalUtil.getMetaData("AM_WLS_ServletData");
      if(initialized)
         return;
      
      // getInsertString reads metaDataInfo, so this call must follow the lookup above.
      String prepareSqlStringForAdd = getInsertString();
      psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
      initialized = true;
   }

   /**
    * The cast comes before the null check, so a wrong object type fails with ClassCastException
    * even when p is null.
    */
   public boolean fillProperties(DBInterface dbObj, Properties p)
    {
        WLSServletData obj = (WLSServletData)dbObj;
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
      WLSServletData obj = (WLSServletData)dbObj;
      Vector v = new Vector();
      PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
      PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
      if(preparedStatementForAdd != null){
         // componentName and type are removed before binding, so setValuesForInsert never sees
         // them.
         Properties p = obj.getProperties();
         p.remove("componentName");
         p.remove("type");
         try{
             setValuesForInsert(metaDataInfo, preparedStatementForAdd, p);
             v.addElement(ps);
         }catch(SQLException sqle) {
            // An SQLException is logged and printed, and the vector comes back without the
            // statement.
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
    * For three columns the loop adds "?," twice and then "? )", giving "INSERT INTO <table> VALUES
    * (?,?,? )". With zero columns one placeholder is still written.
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
    * These overloads are empty, so no custom columns are read back for this type.
    */
   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id){
   }

   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt){
   }

   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String key){
   }
}
