/*
 * Keeps the set of polled-data keys in one of two stores, chosen once when the object is built.
 * When Collector.comapi.isDB is false it uses a file-backed DBVector; otherwise it uses the
 * PolledData table through prepared statements registered with Collector.porelapi. contains,
 * elements and size branch on isJDBC. In database mode each of them fetches its statement by the
 * stored ID, runs it, and passes the statement and result set to close in a finally block.
 * addElement, removeElement, restore and saveState act only on the file store, so in database mode
 * they do nothing.
 */
package com.adventnet.nms.poll;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBVector;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class implements the DBVector with Polled Table.
 */
class PDKeyHolder{

    /**
     * Created only in file mode and left null in database mode, which is why every method that
     * touches it checks isJDBC first.
     */
    private transient DBVector  pdatas          = null;			//DBvector
    /**
     * Set by the constructor and never changed afterwards; it chooses between the file store and
     * the relational queries in every method.
     */
    private boolean             isJDBC          = true;
    /**
     * The three statement IDs are static, so all instances share them and each database-mode
     * constructor rewrites them; they hold valid IDs only after a database-mode constructor has
     * run.
     */
    private static int idForPreparedStatementForContain;
    private static int idForPreparedStatementForGetElements;
    private static int idForPreparedStatementForGetTotal;

    // Variable is set, to set quoting on alias
    private static String quot = "";

    /**
     * The sql argument is not read; the mode comes from Collector.comapi.isDB.
     */
    PDKeyHolder(String sql)
    {
        if(!Collector.comapi.isDB){
            isJDBC = false;   // not using the relational database
            pdatas=new DBVector("PDATAS",null);
            pdatas.setLog(NmsLogMgr.POLLUSER,NmsLogMgr.POLLERR);
            try{
                // Loads previously saved keys; any failure is swallowed and leaves the vector as
                // it was constructed.
                pdatas.restore();
            }catch(Exception exe){
            }
        }
        else{
            // Each SQL string is registered once, and later calls fetch the statement by this ID
            // rather than by its text.
            idForPreparedStatementForContain = Collector.porelapi.getPreparedStatementID(getSqlStringForContain());
            idForPreparedStatementForGetElements = Collector.porelapi.getPreparedStatementID(getSqlStringForGetElements());
            idForPreparedStatementForGetTotal = Collector.porelapi.getPreparedStatementID(getSqlStringForTotal());
        }//databasebased
    }

    private String getSqlStringForContain()
    {
        StringBuffer sb = new StringBuffer();
        // Builds a count query that matches all four key columns, with column names from
        // RelationalUtil.getAlias wrapped in quot. The parameter order 1 to 4 is name, agent, oid,
        // ownerName and must match the binding in contains.
        sb.append("select count(*) from PolledData where (")
                .append(quot)
                .append(RelationalUtil.getAlias("name"))
                .append(quot)
                .append("= ?")
                .append(" AND ")
                .append(quot)
                .append(RelationalUtil.getAlias("agent"))
                .append(quot)
                .append("= ?")
                .append(" AND ")
                .append(quot)
                .append(RelationalUtil.getAlias("oid"))
                .append(quot)
                .append("= ?")
                .append(" AND ")
                .append(quot)
                .append(RelationalUtil.getAlias("ownerName"))
                .append(quot)
                .append("=?")
                .append(")");
        return sb.toString();
    }

    private String getSqlStringForGetElements()
    {
        StringBuffer sb = new StringBuffer();
        // Selects the four key columns in the order name, agent, oid, ownerName, which elements
        // reads back by position 1 to 4; with no WHERE clause every row is returned.
        sb.append("select ")
               .append(quot)
                .append(RelationalUtil.getAlias("name"))
                .append(quot)
                .append(",")
                .append(quot)
                .append(RelationalUtil.getAlias("agent"))
                .append(quot)
                .append(",")
                .append(quot)
                .append(RelationalUtil.getAlias("oid"))
                .append(quot)
                .append(",")
                .append(quot)
                .append(RelationalUtil.getAlias("ownerName"))
                .append(quot)
                .append(" from PolledData");
        return sb.toString();
    }

    private String getSqlStringForTotal()
    {
        StringBuffer sb = new StringBuffer();
        // Counts only rows whose ID is zero or more, so rows with a negative ID are left out of
        // size.
        sb.append("select count(*) from PolledData where ID >=0");  // No I18N
        return sb.toString();
    }

    //DBVector Functions
    boolean contains(String str) throws UserTransactionException,NmsStorageException{
        if(!isJDBC){
            try{
                if(pdatas.contains(str))
                    return true;
            }catch(Exception exe){
            }
            // In file mode a failed lookup or a missing key returns false, so callers see the key
            // as absent here.
            return false; // reports true only when the key is stored
        }
        PreparedStatementWrapper psWrapper	= null;
        PreparedStatement   ps 			= null;
        ResultSet           rs      	= null;
        boolean             ret     	= false;
        try{
            // A fetch failure is turned into UserTransactionException before anything is bound, so
            // on this path there is no statement to return.
            psWrapper = Collector.porelapi.fetchPreparedStatement(idForPreparedStatementForContain);
        } catch (TransactionException e) {
            System.err.println(e);
            e.printStackTrace(); //No I18N
            throw new UserTransactionException(e.getMessage(),e);
        }
        ps 		= psWrapper.getPreparedStatement();
        // Splits the key into its parts; a three-part key has no owner and a four-part key carries
        // one.
        String keys[] 	= RelationalUtil.getSearchKeys(str); //object name, agent, oid, owner name

        //Construct PreparedStatement and execute....
        if(keys != null){
            try{

                ps.setString(1,keys[0]);
                ps.setString(2,keys[1]);
                ps.setString(3,keys[2]);
                // For a three-part key the owner column is matched against the literal string
                // "NULL", the same marker elements treats as no owner; a key split into obj,
                // agent, oid binds "NULL" as parameter 4.
                if(keys.length == 3)
                    ps.setString(4,"NULL");     //No I18N
                else if(keys.length == 4)
                    ps.setString(4,keys[3]);

                rs = Collector.porelapi.executeQuery(ps); // No I18N
                // Only the first row's count is read; a count of 2 for duplicate rows still gives
                // true.
                while(rs.next()){
                    int count = rs.getInt(1);
                    ret = (count > 0 ? true : false);
                    break;
                }
            }catch(UserTransactionException utrexe){
                // Transaction and storage errors reach the caller, while any other failure is
                // logged and reported as false.
                throw utrexe;
            }catch(NmsStorageException nmsExe){
                throw nmsExe;
            }catch(Exception exe){
        		NmsLogMgr.POLLERR.fail(NmsUtil.GetString("In PDKeyHolder exception in checking whether the key is already there  ")+exe, exe);
                ret = false;
        	}finally{
                // Runs on every exit from the try, including the rethrows, so the statement and
                // result set are always handed to close.
                close(psWrapper, rs);
        	}
        }
        return ret;
    }

    void addElement(String str){
        // Null keys are ignored in both modes.
        if(str==null)
            return;
        if(!isJDBC){

            try{
                // The contains check keeps the file store free of duplicates, so adding the same
                // key twice stores it once.
                if(!pdatas.contains(str))
                    pdatas.addElement(str);
            }catch(Exception exe){
            }
        }
    }

    Enumeration elements() throws UserTransactionException,NmsStorageException{
        if(!isJDBC){
            try{
                // In file mode the enumeration comes straight from the DBVector; on failure null
                // is returned, so callers must allow for a null enumeration.
                return pdatas.elements();
            }catch(Exception exe){
            }
            return null;//for safe;
        }
        ResultSet           rs      	= null;
        Vector              v       	= null;
        PreparedStatementWrapper psWrapper	= null;
        PreparedStatement   ps 			= null;
        try{
            psWrapper = Collector.porelapi.fetchPreparedStatement(idForPreparedStatementForGetElements);
        } catch (TransactionException e) {
            System.err.println(e);
            e.printStackTrace(); //No I18N
            throw new UserTransactionException(e.getMessage(),e);
        }
        ps 		= psWrapper.getPreparedStatement();
        // Every row is copied into this vector before returning, so the result set and statement
        // are released before the caller iterates.
        v 		= new Vector();

        try{

            rs = Collector.porelapi.executeQuery(ps); //No I18N
            String agent	= "";		//No I18N
            String oid		= "";		//No I18N
            String obj		= "";		//No I18N
            String ownerName= "";       //No I18N
            StringBuffer sb = null;
            while(rs.next()){

                obj     = rs.getString(1);
                agent   = rs.getString(2);
                oid     = rs.getString(3);
                ownerName = rs.getString(4);

               	// Rebuilds the tab-separated key form. A null owner or the "NULL" marker drops the
               	// fourth field, so a row (obj, agent, oid, "NULL") becomes obj, agent and oid
               	// joined by two tabs, with no trailing tab.
               	if( (ownerName != null) && (!ownerName.equals("NULL")) )
                {
                    sb = new StringBuffer().append(obj).append("\t").append(agent).append("\t").append(oid).append("\t").append(ownerName);
                }
                else
                {
                    sb = new StringBuffer().append(obj).append("\t").append(agent).append("\t").append(oid);
                }

                v.addElement(sb.toString());
            }

        }catch(UserTransactionException utrexe){
            throw utrexe;
        }catch(Exception exe){
        	// Any non-transaction failure while reading rows is wrapped as NmsStorageException,
        	// unlike contains, which reports false.
        	throw new NmsStorageException(exe.getMessage(),exe);
    	}finally{
        	close(psWrapper, rs);
    	}

        return v.elements();
    }

    void removeElement(String id){
        try{
            if(!isJDBC){
                // Only the file store changes; in database mode the call does nothing.
                pdatas.removeElement(id);
            }
        }catch(Exception exe){
        }
    }

    int size() throws NmsStorageException,UserTransactionException{
        if(!isJDBC){
            try{
                return pdatas.size();
            }catch(Exception exe){
            }
            // In file mode a failure gives 0 instead of an exception.
            return 0;//for safe;
        }
        PreparedStatementWrapper psWrapper	= null;
        PreparedStatement   ps 			= null;
        ResultSet           rs      	= null;
        int                 size    	= 0;

        try{
            psWrapper = Collector.porelapi.fetchPreparedStatement(idForPreparedStatementForGetTotal);
        } catch (TransactionException e) {
            System.err.println(e);
            e.printStackTrace(); //No I18N
            throw new UserTransactionException(e.getMessage(),e);
        }

        ps 		= psWrapper.getPreparedStatement();

        try{
            rs = Collector.porelapi.executeQuery(ps); //No I18N
            // If the query returns no row, size stays 0.
            while(rs.next())
            {
                size=rs.getInt(1);
                break;
            }
        }catch(UserTransactionException utrexe){
            throw utrexe;
        }catch(Exception exe){
        	// The failure is both logged and rethrown as NmsStorageException.
        	NmsLogMgr.POLLERR.fail(NmsUtil.GetString("In PDKeyHolder exception in getting the number of PolledDatas ")+exe, exe);
            throw new NmsStorageException(exe.getMessage(),exe);
    	}finally{
            close(psWrapper, rs);
    	}
        return size;
    }

    void restore(){
        if(!isJDBC){
            try{
                // Reloads the file store; errors are swallowed.
                pdatas.restore();
            }catch(Exception exe){
            }
        }
    }
    void saveState(){
        if(!isJDBC){
                // Unlike restore, this call has no try block, so whatever it throws reaches the
                // caller.
                pdatas.saveState();
           }
    }


    /**
     * rs may be null; if closing it throws, the statement is never returned to the pool.
     */
    private void close(PreparedStatementWrapper psWrapper, ResultSet rs){

        try{
            // rs is still null when the query failed before a result set was returned.
            if(rs != null)
                rs.close();
            Collector.porelapi.returnPreparedStatement(psWrapper);
        }catch(Exception exe){
        }
    }

}
