/*
 * Writes WLSClusterData objects as rows of the AM_WLS_ClusterData table, whose layout comes from
 * RelationalUtil metadata. init builds a positional INSERT with one placeholder per metadata
 * column and registers it once per JVM. getStatementsForAdd then binds the object's properties to
 * that statement through setValuesForInsert. Get, update, delete and custom requests return empty
 * vectors, so only adds and property filling happen here.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.wlogic.data.WLSClusterData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalWLSClusterData extends RelationalObject {
   /**
    * Static flag shared by every instance, so the insert is prepared only by the first init call.
    */
   static boolean initialized = false;
   static int psIDForAdd;
   private MetaDataInfo metaDataInfo = null;

   public void init(RelationalAPI relapi) {
      super.init(relapi);
      // The metadata is fetched on every init, before the initialized check, so every instance
      // gets both fields set even when the statement ID already exists.
      metaData = RelationalUtil.getMetaData("AM_WLS_ClusterData");
      metaDataInfo = RelationalUtil.getMetaData("AM_WLS_ClusterData");
      if(initialized)
         return;
      
      // This has to come after the metadata lookup, because getInsertString reads metaDataInfo.
      String prepareSqlStringForAdd = getInsertString();
      psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
      initialized = true;
   }

   /**
    * The cast runs before the null check, so an object of another type throws ClassCastException
    * even when p is null.
    */
   public boolean fillProperties(DBInterface dbObj, Properties p)
    {
        WLSClusterData obj = (WLSClusterData)dbObj;
        // Requires both resourceName and componentName; the properties are set on the given object.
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
      WLSClusterData obj = (WLSClusterData)dbObj;
      Vector v = new Vector();
      PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
      PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
      if(preparedStatementForAdd != null){
         // componentName and type are removed from the properties before binding, so
         // setValuesForInsert never sees them.
         Properties p = obj.getProperties();
         p.remove("componentName");
         p.remove("type");
         try{
             setValuesForInsert(metaDataInfo, preparedStatementForAdd, p);
             v.addElement(ps);
         }catch(SQLException sqle) {
            // The SQLException is logged and the vector comes back empty.
            System.err.println("Exception setting preparedStatement for WLSClusterData :" +sqle);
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
    * Writes one placeholder per column. For three columns the loop adds "?," twice and then "? )",
    * giving "INSERT INTO <table> VALUES (?,?,? )". With zero columns the loop is skipped and a
    * single placeholder is still written.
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
    * These overloads are empty hooks, so nothing extra is read from a result set.
    */
   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id){
   }

   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt){
   }

   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String key){
   }
}
