/*
 * Writes WLSJVMData objects as rows of the AM_JVMData table, whose column layout is read from
 * RelationalUtil metadata. The first init registers a positional INSERT with one placeholder per
 * column and stores its ID statically for every instance to use. getStatementsForAdd fetches that
 * statement, binds the object's properties through setValuesForInsert and returns it in a Vector.
 * Get, update, delete and custom requests return empty vectors, so only inserts and property
 * filling happen here.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.wlogic.data.WLSJVMData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalWLSJVMData extends RelationalObject {
   /**
    * Static and shared, so the insert is registered once no matter how many instances call init.
    */
   static boolean initialized = false;
   static int psIDForAdd;
   private MetaDataInfo metaDataInfo = null;

   public void init(RelationalAPI relapi) {
      super.init(relapi);
      // The metadata is set on each init before the initialized check, so every instance can bind
      // values even when it did not register the statement.
      metaData = RelationalUtil.getMetaData("AM_JVMData");
      metaDataInfo = RelationalUtil.getMetaData("AM_JVMData");
      if(initialized)
         return;
      
      // metaDataInfo has to be assigned first, because getInsertString reads it.
      String prepareSqlStringForAdd = getInsertString();
      psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
      initialized = true;
   }

   /**
    * The cast happens first, so an object of another type throws ClassCastException even when p is
    * null.
    */
   public boolean fillProperties(DBInterface dbObj, Properties p)
    {
        WLSJVMData obj = (WLSJVMData)dbObj;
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
      WLSJVMData obj = (WLSJVMData)dbObj;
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
            // On an SQLException the error is logged and printed, and the vector is returned
            // without the statement.
            System.err.println("Exception setting preparedStatement for WLSJVMData :" +sqle);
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
    * Produces one placeholder per column, so five columns give "?,?,?,?,? )". If the column count
    * is zero or one, the loop does not run and only "? )" follows the table name.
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
    * Empty hooks: this type reads no custom columns.
    */
   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id){
   }

   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt){
   }

   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String key){
   }
}
