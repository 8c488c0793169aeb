/*
 * Provides PersistenceAPI storage for the classes of the USERSTORAGEDB module by forwarding each
 * call to a per-class CommonRelationalObject. The constructor reads the database URL, driver, user
 * and password from PureServerUtils tables by module key and builds one shared RelationalAPI. It
 * then registers a handler for each class name RelationalUtil lists for the module, keyed by short
 * class name. Add, update, delete and single get look up the handler and forward the call.
 * getObjects builds a select from a Properties filter, reads the rows into Properties and converts
 * each row through the handler.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.PersistenceAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CommonUserStorageToRelational implements PersistenceAPI {

    /**
     * Shared with every registered handler through init, and used directly by getResult for filter
     * queries.
     */
    public RelationalAPI relapi;
    /**
     * Short class name (the text after the last dot) to its CommonRelationalObject.
     */
    Hashtable relobjects = new Hashtable(15);
    /**
     * Same short name to the fully qualified class name, which getObjects needs to look up the
     * table name.
     */
    Hashtable fullClassNames = new Hashtable(15);

    public CommonUserStorageToRelational() {
        String url = null;
        String drivername = null;
        String pwd = null;
        String uid = null;

        // Each of the four scans looks for a key containing USERSTORAGEDB; when no key matches,
        // the value stays null and that null is passed to RelationalAPI.
        Enumeration modules = PureServerUtils.urlTable.keys();
        while(modules.hasMoreElements()) {
            String module = (String)modules.nextElement();
            if(module.indexOf("USERSTORAGEDB", 0) > -1) {
                url = (String)PureServerUtils.urlTable.get(module);
                break;
            }
        }

        modules = PureServerUtils.driverNameTable.keys();
        while(modules.hasMoreElements()) {
            String module = (String)modules.nextElement();
            if(module.indexOf("USERSTORAGEDB", 0) > -1) {
                drivername = (String)PureServerUtils.driverNameTable.get(module);
                break;
            }
        }

        modules = PureServerUtils.userNameTable.keys();
        while(modules.hasMoreElements()) {
            String module = (String)modules.nextElement();
            if(module.indexOf("USERSTORAGEDB", 0) > -1) {
                uid = (String)PureServerUtils.userNameTable.get(module);
                break;
            }
        }

        modules = PureServerUtils.passwordTable.keys();
        while(modules.hasMoreElements()) {
            String module = (String)modules.nextElement();
            if(module.indexOf("USERSTORAGEDB", 0) > -1) {
                pwd = (String)PureServerUtils.passwordTable.get(module);
            }
        }

        relapi = new RelationalAPI(url, uid, pwd, drivername, true);

        // RelationalUtil is initialised with this instance before the module's class names are
        // read from it.
        RelationalUtil.init(relapi);
        Vector v = RelationalUtil.getClassnamesBelongingToModule("USERSTORAGEDB");
        if(v != null) {
            String classname = null;
            for(int i=0; i < v.size(); i++) {
                classname = (String)v.elementAt(i);
                try {
                    // A failed class is left out of relobjects, so later calls for it find no
                    // handler.
                    initForClass(classname);
                } catch(NmsStorageException nmse) {
                    continue;
                }
            }
        }
    }

    /**
     * Creates the relational class that RelationalUtil names for the data class, binds it to
     * relapi and registers it under the short name, e.g. a.b.User is registered under User.
     * Exceptions are printed and swallowed, so a class whose handler could not be created stays
     * unregistered.
     */
    private void initForClass(String classname) throws NmsStorageException {
        String fullCN = RelationalUtil.getRelationalObjectNameForClass(classname);
        String CN = classname.substring((classname.lastIndexOf(".") +1));
        String tableName="";
        try {
            CommonRelationalObject nro = (CommonRelationalObject)(Class.forName(fullCN).newInstance());
            nro.init(relapi);
            relobjects.put(CN, nro);
            fullClassNames.put(CN, classname);
            tableName = RelationalUtil.getTableNameForClass(classname);
        } catch(Exception e) {
           String msg = NmsUtil.GetString("Exception in creating instances of userstotagedb module's relational classes");
            System.err.println(msg + e);
            e.printStackTrace();
        }
    }

    public void addObject(Object obj, String classname) throws NmsStorageException, UserTransactionException {
        // The handler is chosen from obj's runtime class, not the classname argument; an
        // unregistered class gives a null handler and a NullPointerException.
        String CN = obj.getClass().getName();
        CN = CN.substring((CN.lastIndexOf(".") +1));
        CommonRelationalObject nro = (CommonRelationalObject)relobjects.get(CN);
        nro.addObject(obj);
    }

    public void updateObject(Object obj, String classname) throws NmsStorageException, UserTransactionException {
        String CN = obj.getClass().getName();
        CN = CN.substring((CN.lastIndexOf(".") +1));
        CommonRelationalObject nro = (CommonRelationalObject)relobjects.get(CN);
        nro.updateObject(obj);
    }

    public void deleteObject(Object obj, String classname) throws NmsStorageException, UserTransactionException {
        String CN = obj.getClass().getName();
        CN = CN.substring((CN.lastIndexOf(".") +1));
        CommonRelationalObject nro = (CommonRelationalObject)relobjects.get(CN);
        nro.deleteObject(obj);
    }

    /**
     * Here classname is used directly as the key, so callers must pass the short name. A
     * NullPointerException, whether from a missing handler or from inside the handler, becomes an
     * NmsStorageException.
     */
    public Object getObject(String key, String classname) throws NmsStorageException, UserTransactionException {

        CommonRelationalObject nro = null;
        Object obj = null;
        try {
            nro = (CommonRelationalObject)relobjects.get(classname);
             obj = nro.getObject(key);
        }
        catch(NullPointerException e) {
            throw new NmsStorageException("Relational Object not found", e);
        }
        return(obj);
    }

    /**
     * Builds select * from the class's table with one condition per property, joined by AND inside
     * parentheses. For example, props {name=a'b, id=7} on table T with a numeric id, and getAlias
     * leaving names unchanged, gives select * from T where ( name like 'a''b'  AND id = 7 ), with
     * the condition order set by the Properties enumeration.
     */
    public Vector getObjects(String classname, Properties props) throws RemoteException, NmsStorageException, UserTransactionException {
        Vector v = new Vector();     
        String fullClassName = (String)fullClassNames.get(classname);  
        CommonRelationalObject nro= (CommonRelationalObject)relobjects.get(classname);      
        String tableName = RelationalUtil.getTableNameForClass(fullClassName);          
        // The lookups above run first; an unknown classname leaves nro null and fails here.
        if(nro==null){
            throw new NmsStorageException("Relational Object not found",new Exception());
        }
        if(tableName==null){
            throw new NmsStorageException("Cannot Find the Table Name",new Exception());
        }
        String query_string = "select * from ";
        query_string+=tableName;
        boolean flag_empty = true;
        if(props!=null){
            Enumeration PropertyKeys = props.keys();
            while(PropertyKeys.hasMoreElements()){
                String key = (String)PropertyKeys.nextElement();
                String value = props.getProperty(key);
                if(flag_empty){
                    query_string+=" where ( ";
                    flag_empty=false;
                }
                else {
                    query_string+=" AND ";
                }
                // Property names are mapped to column aliases, the reverse of the getAntiAlias
                // mapping getResult applies when reading rows back.
                key = RelationalUtil.getAlias(key);
                // The key is concatenated into the SQL text, so only names that pass isColumnName
                // are accepted.
                if(!isColumnName(key)) {
                    throw new NmsStorageException("Invalid column name " + key, new Exception());
                }
               // Numeric columns are written unquoted, so the value must parse as a BigDecimal: "
               // 7 " is trimmed to 7 and accepted, while 7a is rejected. A null value is written
               // as the bare word null.
               if(RelationalUtil.isNumericField(tableName,key)) {
                    if(value != null) {
                        value = value.trim();
                        try {
                            new java.math.BigDecimal(value);
                        }
                        catch(NumberFormatException nfe) {
                            throw new NmsStorageException("Invalid numeric value for " + key, nfe);
                        }
                    }
                    query_string+=key+" = "+value+" ";
                }
                else {
                    // Text columns use LIKE, so % and _ in a value act as wildcards, and single
                    // quotes are doubled to stay inside the literal. A null value becomes the
                    // literal 'null'.
                    query_string+=key+" like '"+(value == null ? null : value.replace("'", "''"))+"' ";
                }
            }
            // The parenthesis is closed only if a condition was added; empty or null props give a
            // plain select of the whole table.
            if(!flag_empty){
                query_string+=")";
            }
        }          
        Vector rv = new Vector();
        try 
        {
             rv = getResult(query_string);
        }
        catch(SQLException sE) {
            System.err.println("Exception while executing query " + sE);
            System.err.println(query_string);
            throw new NmsStorageException("Exception in execution of getObjects()", sE);
        }
        catch(NmsStorageException nE) {
            System.err.println("Exception while executing query " + nE);
            System.err.println(query_string);
            throw nE;
        }
        // Any failure while converting a row is wrapped in a RemoteException and ends the call, so
        // no partial Vector is returned.
        for(Enumeration e=rv.elements();e.hasMoreElements();){
            Properties p = (Properties)e.nextElement();
            try {
                Object o = nro.fillPropertiesForObject(p);           
                
                v.addElement(o);      
            }
            catch(Exception e2){
                System.err.println("Exception While Fill Properties of Object");e2.printStackTrace();
                throw new RemoteException("", e2);
            }           
        }    
        return v;
        
    }
    /**
     * Rejects null, empty and any name with characters other than letters, digits, _, $, # and .,
     * e.g. "a b" fails on the space.
     */
    private static boolean isColumnName(String name) {
        if(name == null || name.length() == 0) {
            return false;
        }
        for(int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if(!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#' && c != '.') {
                return false;
            }
        }
        return true;
    }

    /**
     * These single-argument PersistenceAPI methods return null or false, or do nothing; only the
     * overloads taking a class name reach the handlers.
     */
    public boolean canYouDoThisFilteringFast(Properties props) {
        return (false);
     }

     public Vector     getObjectNamesWithProps(Properties props)
        throws NmsStorageException
    {
        return (null);
    }

    public Object getObject(String key) throws NmsStorageException {
        return (null);
    }

    public void addObject(Object obj) throws NmsStorageException {
    }

    public void updateObject(Object obj) throws NmsStorageException {
    }

    public void deleteObject(Object obj) throws NmsStorageException {
    }

    /**
     * Runs the text on the connection pool rather than through a prepared statement and turns each
     * row into Properties keyed by anti-aliased column names. Column types and names are read
     * once, before the row loop.
     */
    private Vector getResult(String queryString)throws SQLException,NmsStorageException , UserTransactionException
    {  
       Vector v = new Vector();
       ResultSet rs = null; 
       try {
            rs = relapi.getConnectionPool().executeQueryStmt(queryString);
            ResultSetMetaData meta = rs.getMetaData();
            int size = meta.getColumnCount();  
            String columns[] = new String[size];
            boolean isNumber[] = new boolean[size];
            Properties prop = null; 
            
            for(int i=0;i<size;i++)
            {
                int type = meta.getColumnType(i+1);
                // Only DECIMAL and NUMERIC count as numeric; other number types are read as
                // strings.
                isNumber[i] = (type == Types.DECIMAL) || (type == Types.NUMERIC);
                columns[i] = RelationalUtil.getAntiAlias(meta.getColumnName(i+1));
            }
            String value;
            while(rs.next())
            {   
                prop = new Properties();
                v.add(prop);
                for(int i=1;i<=size;i++)
                {     
                    // numeric columns are read as long so values come back without a decimal part
                    if(isNumber[i-1]) {
                        value = String.valueOf(rs.getLong(i));
                        // getLong gives 0 for SQL NULL, so wasNull is checked to keep a NULL from
                        // turning into "0".
                        if(rs.wasNull()) {
                            value = null;
                        }
                    } else {
                        value = rs.getString(i);
                    }
                    // SQL NULL leaves the key absent, while the exact text NULL or null is stored
                    // as an empty string; formProperties instead drops null in any letter case.
                    if(value != null) {
                        if((value.equals("NULL")) || (value.equals("null"))) {
                             value = "";    
                        }
                        prop.setProperty(columns[i-1], value);
                    }
                }
            }
            return v;
        } finally {
        // Close errors are ignored so they cannot replace the query's result or exception.
        try {
            if (rs != null) {
                rs.close();
            }
        }
        catch (Exception e) {
        }
    }
  }
}
