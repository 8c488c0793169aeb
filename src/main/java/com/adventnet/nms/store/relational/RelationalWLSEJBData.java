/*
 * Writes WLSEJBData objects as rows of the AM_WLS_EJBData table, whose layout comes from
 * RelationalUtil metadata. On the first init, a positional INSERT with one placeholder per
 * metadata column is registered, and its ID is kept in a static field. getStatementsForAdd binds
 * the object's properties to that statement, and fillProperties copies a property set into the
 * object. Get, update, delete and custom requests return empty vectors, so no SQL is produced for
 * them.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.wlogic.data.WLSEJBData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalWLSEJBData extends RelationalObject {
   /**
    * The flag is static, so the insert statement ID is registered once and shared by all
    * instances.
    */
   static boolean initialized = false;
   static int psIDForAdd;
   private MetaDataInfo metaDataInfo = null;

   public void init(RelationalAPI relapi) {
      super.init(relapi);
      // Both metadata fields are set on every init call, even after the statement exists, so a
      // second instance still has metaDataInfo.
      metaData = RelationalUtil.getMetaData("AM_WLS_EJBData");
      metaDataInfo = RelationalUtil.getMetaData("AM_WLS_EJBData");
      if(initialized)
         return;
      
      // getInsertString depends on metaDataInfo, which is why the lookup above must run first.
      String prepareSqlStringForAdd = getInsertString();
      psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
      initialized = true;
   }

   /**
    * The cast happens first, so an object of the wrong type fails with ClassCastException before p
    * is checked.
    */
   public boolean fillProperties(DBInterface dbObj, Properties p)
    {
        WLSEJBData obj = (WLSEJBData)dbObj;
        // Rejects null properties or a missing resourceName or componentName; otherwise the
        // properties are set on the given object.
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
      WLSEJBData obj = (WLSEJBData)dbObj;
      Vector v = new Vector();
      PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
      PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
      if(preparedStatementForAdd != null){
         // componentName and type are removed before binding, so they never reach
         // setValuesForInsert.
         Properties p = obj.getProperties();
         p.remove("componentName");
         p.remove("type");
         try{
             setValuesForInsert(metaDataInfo, preparedStatementForAdd, p);
             v.addElement(ps);
         }catch(SQLException sqle) {
            // On an SQLException the exception is printed, and the statement is not added to the
            // returned vector.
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
    * Builds one "?" per metadata column: four columns give "?,?,?,? )" after the table name. When
    * the column count is zero or one, the loop does not run and only "? )" is written.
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
    * Empty overloads: no custom columns are read back for this type.
    */
   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id){
   }

   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt){
   }

   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String key){
   }
}
