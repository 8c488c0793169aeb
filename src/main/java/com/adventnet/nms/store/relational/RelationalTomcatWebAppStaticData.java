/*
 * Maps rows of the TomcatWebAppStatic table, keyed by resource ID, context and URI, to and from a
 * TomcatWebAppStaticData object. The first init call prepares the select, insert and update SQL
 * and stores their IDs in static fields that every instance shares. Later calls fetch a pooled
 * statement by ID, bind values from the object or from a string key, and hand the statement back
 * in a Vector for the caller to run. getObject is the only read path: it binds the key, runs the
 * query, copies the first row into Properties and pushes them into the caller's object.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.tomcat.datacollection.TomcatWebAppStaticData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalTomcatWebAppStaticData extends RelationalCollectData {
   /**
    * Shared by all instances, so the three statement IDs are registered only once, while
    * super.init still runs on every call.
    */
   static boolean initialized = false;
   static int psIDForGet;
   static int psIDForAdd;
   static int psIDForUpdate;

   public void init(RelationalAPI relapi) {
      super.init(relapi);
      if(initialized)
         return;

      String prepareSqlStringForGet = "select * from TomcatWebAppStatic " +
         " where " +
         " TomcatWebAppStatic.RESOURCEID = ? and TomcatWebAppStatic.CONTEXT = ? and TomcatWebAppStatic.URI = ?"; 
      // The placeholders take resource ID as an int, then context, then URI; getStatementsForGet
      // binds them from args[0], args[1] and args[2].
      psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);

      // This positional insert has no column list, so the table's columns must be resource ID,
      // context and URI in that order, which is the order getStatementsForAdd binds them.
      String prepareSqlStringForAdd = "insert into TomcatWebAppStatic values (  ?, ?, ? )";
      psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

      // getStatementsForUpdate binds the same three values to the SET part and to the WHERE part,
      // so for (5, "/app", "/x") the matching row is written back with those same values.
      String prepareSqlStringForUpdate = "update TomcatWebAppStatic set RESOURCEID = ?, CONTEXT = ?, URI = ? where (  RESOURCEID = ?  and CONTEXT = ?  and URI = ? )";
      psIDForUpdate = relapi.getPreparedStatementID(prepareSqlStringForUpdate);
      initialized = true;
   }

   /**
    * args must hold the resource ID as a decimal string, then the context, then the URI. Returns
    * null when there is no result set or no row matches; otherwise the given inf is filled in
    * place and returned.
    */
   public DBInterface getObject(DBInterface inf, String args[]) throws NmsStorageException, UserTransactionException{
      ResultSet rs = null;
      Properties p = null;
      Vector vTransList = null;
      try{

         // A TransactionException raised while building the statement is rethrown as a
         // UserTransactionException, keeping the original as the cause.
         vTransList = getStatementsForGet(args);
      }catch(TransactionException te){
         throw new UserTransactionException(te.getMessage(),te);
      }
      try{
         rs = getResultSet(vTransList);
         if(rs == null)
            return null;

         p = formProperties(rs);
         // An empty Properties means the query matched no row, and that case returns null just
         // like a missing result set.
         if(p == null || p.isEmpty())
            return null;
      }finally{
         // The pooled statement goes back to relapi on every exit, including the early null
         // returns. The result set is closed after that, and a failure while closing is only
         // printed.
         PreparedStatementWrapper ps = (PreparedStatementWrapper)vTransList.elementAt(0);
         relapi.returnPreparedStatement(ps);
         try{
            if(rs != null)
               rs.close();
         }catch(Exception e) {
            e.printStackTrace();   
         }
      }
      // The object is filled after the finally block, using Properties already copied out, so the
      // result set is closed by the time the object is filled.
      DBInterface dbobj = (DBInterface) fillPropertiesForObject (inf, p);
      return dbobj;
   }

   /**
    * Runs the statement at index 0 of the vector, which getStatementsForGet has already bound.
    */
   private ResultSet getResultSet(Vector vTransList)throws NmsStorageException, UserTransactionException{

      ResultSet rs =  null;
      PreparedStatementWrapper ps = (PreparedStatementWrapper)vTransList.elementAt(0);
      rs =  relapi.query(ps.getPreparedStatement());
      return rs;
   }

   /**
    * Stores the columns under the keys resourceID, Context and URI, with the int turned into its
    * decimal text, so 42 becomes "42". A NULL CONTEXT or URI makes setProperty throw; that
    * exception is printed, and only the keys set before it are returned.
    */
   private Properties formProperties(ResultSet rs){
      Properties properties = new Properties ();
      boolean eofRs = false;
      
      
      try{
         // only the first row is taken; the remaining rows are skipped
         while (rs.next ()){
            if (!eofRs){
                  properties.setProperty("resourceID", ""+rs.getInt("RESOURCEID"));


                  properties.setProperty("Context", rs.getString("CONTEXT"));


                  properties.setProperty("URI", rs.getString("URI"));
                  eofRs = true;
             		}
          	}
   	}catch(Exception exp) {
        	 exp.printStackTrace();
   	}
      return properties;
      	}


   	/**
   	 * Throws ClassCastException if obj is not a TomcatWebAppStaticData; otherwise it fills obj in
   	 * place and returns that same object.
   	 */
   	public Object fillPropertiesForObject (DBInterface obj, Properties p){
       		TomcatWebAppStaticData myobj = (TomcatWebAppStaticData)obj;
       		myobj.setProperties(p);
      		return (Object)myobj;
   	}


   /**
    * A non-numeric args[0] throws NumberFormatException out of this method. A null statement, or
    * an SQLException while binding, which is only printed, leaves the returned vector empty.
    */
   public Vector getStatementsForGet(String args[]){
      Vector v = new Vector();
      PreparedStatementWrapper ps  =   relapi.fetchPreparedStatement(psIDForGet);
      PreparedStatement preparedStatementForGet  =  ps.getPreparedStatement();
      if(preparedStatementForGet != null){
      	try{
         	preparedStatementForGet.setInt( 1, Integer.parseInt(args[0]));
         	preparedStatementForGet.setString( 2, args[1]);
         	preparedStatementForGet.setString( 3, args[2]);


         	v.addElement(ps);
       		}catch(SQLException sqle) {
           		sqle.printStackTrace();
       		}
   	}
      return v;
   }


   public Vector getCustomStatements(DBInterface dbInterface ,String args[]){
      Vector v = new Vector();
      return v;
   }

   /**
    * Binds resource ID, context and URI in column order, passing both strings through db2str
    * first. A binding failure is printed and leaves the vector empty.
    */
   public Vector getStatementsForAdd(DBInterface dbObj){
      TomcatWebAppStaticData obj = (TomcatWebAppStaticData)dbObj;
      Vector v = new Vector();
      obj.getProperties();
      PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
      PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
      if(preparedStatementForAdd != null){
         try{

             preparedStatementForAdd.setInt( 1, obj.getresourceID());
             preparedStatementForAdd.setString( 2, db2str(obj.getcontext()));
             preparedStatementForAdd.setString( 3, db2str(obj.getURI()));
             v.addElement(ps);
         }catch(SQLException sqle) {
            sqle.printStackTrace();
         }
      }
      return v;
   }

   /**
    * Always returns false and leaves the object untouched.
    */
   public boolean fillProperties(DBInterface dbinterface, Properties properties)
    {
        return false;
    }

   /**
    * The empty vector means no delete statement is supplied for this type.
    */
   public Vector getStatementsForDelete(DBInterface dbObj){
      Vector v = new Vector();
      return v;
   }

   /**
    * Positions 1 to 3 fill the SET clause and positions 4 to 6 fill the WHERE clause, each with
    * the object's resource ID, context and URI.
    */
   public Vector getStatementsForUpdate(DBInterface dbObj){
      TomcatWebAppStaticData obj = (TomcatWebAppStaticData)dbObj;
      Vector v  = new Vector();
      PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
      PreparedStatement preparedStatementForUpdate  = ps.getPreparedStatement();
     if(preparedStatementForUpdate!= null){
         try{
             preparedStatementForUpdate.setInt( 1, obj.getresourceID());
             preparedStatementForUpdate.setString( 2, db2str(obj.getcontext()));
             preparedStatementForUpdate.setString( 3, db2str(obj.getURI()));
             preparedStatementForUpdate.setInt( 4, obj.getresourceID());
             preparedStatementForUpdate.setString( 5, db2str(obj.getcontext()));
             preparedStatementForUpdate.setString( 6, db2str(obj.getURI()));
             v.addElement(ps);
         }catch(SQLException sqle) {
            sqle.printStackTrace();
         }
      }
      return v;
   }

   /**
    * These three overloads are empty, so no extra properties are read from a result set.
    */
   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id){
   }

   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt){
   }

   public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String key){
   }
}
