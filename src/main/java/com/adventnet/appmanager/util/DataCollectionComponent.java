/*
 * Keeps, per resource, the list of data-collection components that are turned off, both in the
 * AM_MONITOR_DISABLECOLLECTION table and in the static generalTable cache keyed by the trimmed
 * resource id. The enable methods change only the table; loadComponent rebuilds the cache from it,
 * and removeComponent drops one resource from both. getStatusforComponent decides from the cache,
 * or from polling levels for SQL components, whether collection of a component is on. Database
 * errors are printed rather than passed to callers.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

public class DataCollectionComponent {

    public static Hashtable globalTable = new Hashtable();
    public static Hashtable generalTable = new Hashtable();

    /**
     * Removes the component's rows for every resource, turning it back on everywhere; generalTable
     * is not touched, so getStatusforComponent reflects the change only after loadComponent.
     */
    public static void enableallComponent(String componentName)
            throws NmsStorageException, UserTransactionException {

        PreparedStatement preparedStatement=null;
        try{
            preparedStatement = AMConnectionPool.getPreparedStatement("DELETE from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=?");
            preparedStatement.setString(1,componentName);
            preparedStatement.executeUpdate();
        }
        catch(SQLException e1){
            e1.printStackTrace();
        }finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Replaces the disabled set of each listed resource: all existing rows for those resources are
     * deleted, then every pair of resource and listed component is inserted. For example, resids
     * "5,7" with componentName "A,B" deletes all rows of 5 and 7 and inserts four rows, (5,A),
     * (5,B), (7,A) and (7,B), in one batch; an empty componentName only deletes.
     */
    public static void enableselectedComponent(String resids, String componentName) {

        PreparedStatement preparedStatement=null;
        String[] resources = componentName.split(",");
        boolean isValuePresent = false;
        try{
            String[] items = resids.split(",");
            preparedStatement = AMConnectionPool.getPreparedStatement("DELETE from AM_MONITOR_DISABLECOLLECTION where " +
                    "RESOURCEID " + DBQueryUtil.getInPreparedStmt(items.length));
            for (int iter = 0; iter < items.length; iter++) {
               preparedStatement.setLong(iter + 1, Long.parseLong(items[iter]));
            }
            preparedStatement.executeUpdate();
        }catch(Exception ex){
            ex.printStackTrace();
        }finally {
            try{
                AMConnectionPool.closePreparedStatement(preparedStatement);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Needed because splitting an empty string still yields one empty element, which would
        // otherwise be inserted as a component name.
        if (!componentName.equals("")) {
             try
                {

                  preparedStatement = AMConnectionPool.getPreparedStatement("insert into AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME) values(?,?)");
                  String[] items = resids.split(",");
                  for(String item: items){
                      for(String resource : resources) {
                          isValuePresent = true;
                          preparedStatement.setLong(1, Long.parseLong(item));
                          preparedStatement.setString(2, resource);
                          preparedStatement.addBatch();
                      }
                  }
                  if(isValuePresent){
                      preparedStatement.executeBatch();
                  }
                }
                catch (Exception e) {
                   e.printStackTrace();
                }finally {
                    try {
                        AMConnectionPool.closePreparedStatement(preparedStatement);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
        }
    }

    public static void loadComponent() {
        try {
        PreparedStatement preparedStatement=null;
            AMConnectionPool.getInstance();
            ResultSet rs = null;
            try {
                // The new table is assigned before the query runs, so code reading generalTable
                // during the load sees an empty or partly filled cache, and a failed query leaves
                // it that way.
                generalTable = new Hashtable();
                preparedStatement = AMConnectionPool.getPreparedStatement("select RESOURCEID,COMPONENTNAME from AM_MONITOR_DISABLECOLLECTION order by RESOURCEID");
                rs= preparedStatement.executeQuery();


                while (rs.next()) {
                    // Rows of one resource are merged into one list under the trimmed id, so a
                    // resource with two disabled components maps to a two-element list.
                    ArrayList existing = (ArrayList) generalTable.get((rs.getString("RESOURCEID")).trim());
                    if (existing == null) {
                        existing = new ArrayList();
                    }
                    existing.add(rs.getString("COMPONENTNAME"));
                    generalTable.put((rs.getString("RESOURCEID")).trim(), existing);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs,preparedStatement);
            }
       } catch (Exception exc) {
           exc.printStackTrace();
       }

   }


   public static void removeComponent(String resourceid) {
      try {
            // Parsing first means a non-numeric id throws before the delete, leaving the table and
            // both caches unchanged; the parsed number is what goes into the SQL text.
            Long resid = Long.parseLong(resourceid.trim());

            //Delete the disabled components of this resource.
            AMConnectionPool.executeUpdateStmt("DELETE from AM_MONITOR_DISABLECOLLECTION where RESOURCEID='" + resid + "'");


            if (generalTable.containsKey(resourceid)) {
               generalTable.remove(resourceid);
            }

          DifferentialPollingUtil.removeDCComponentFromCache(resourceid);


      } catch (Exception e) {
          e.printStackTrace();
      }
   }

   /**
    * Returns true when collection of the component is on. For components in
    * OptimizeDataCollectionUtil.listOfSQLComponents, that means the current polling level is zero
    * or more. Otherwise it means the resource has no cached entry or its list lacks the component.
    * An exception in the cache lookup, such as a null resource id there, also yields true.
    */
   public boolean getStatusforComponent(String resourceid, String componentname) {

       if (OptimizeDataCollectionUtil.listOfSQLComponents.containsKey(componentname)) {
        int poll_freq = OptimizeDataCollectionUtil.getCurrentPollingLevelforComponent(Long.valueOf(resourceid), componentname);
        if (poll_freq >= 0) {
            return true;
        } else {
            return false;
        }
    }

       try {
           ArrayList existing = (ArrayList) generalTable.get(resourceid.trim());
           if (existing == null || !existing.contains(componentname)) {
               return true;
           } else {

               return false;
           }
       }
        catch (Exception ef) {
           ef.printStackTrace();
           return true;
        }

   }
}
