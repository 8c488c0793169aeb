/*
 * Serves map data to a front-end session. Writes and several reads are handed to the ThinMapAPI
 * handle given to setAPI, while the other reads build SQL over the map tables and run it on the
 * connection given to setConnection. Column names pass through jdbcapi's getAlias before a query
 * and getAntiAlias after it, and string literals pass through escapeSql. The SQL text and chunk
 * sizes depend on which database flag NmsFEUtil has set. setConnection creates the SQLMapUtility
 * that setJdbcAPI then configures, so it has to be called first; getAllSymbolProps also needs
 * cvScopeAPI to filter objects by the user's custom-view scope and merge in per-object user
 * properties.
 */
package com.adventnet.nms.fe.map;

import com.adventnet.nms.db.JdbcAPI;
import com.adventnet.nms.db.RelationalIfcImpl;
import com.adventnet.nms.db.SQLMapUtility;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.fe.common.SessionNarrowerInterface;
import com.adventnet.nms.fe.common.SeverityFEAPI;
import com.adventnet.nms.fe.log.LogAPI;
import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.util.CommonAPI;
import com.adventnet.security.authorization.AuthorizationException;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds the injected APIs and the connection that every method below reads; nothing here opens or
 * closes the connection itself.
 */
public class MapSessionBean implements SessionNarrowerInterface {

    /**
     * Set by setAPI; every forwarding method calls through it, so it must be set before any of
     * them.
     */
    protected ThinMapAPI          apihandle   = null;
    protected LogAPI         logapi      = null;
    /**
     * Supplies column aliasing for every generated query and backs the RelationalIfcImpl used to
     * build queryGen.
     */
    protected JdbcAPI        jdbcapi     = null;
    private   String              module      = "Maps";                                    
    /**
     * Created by setConnection over con, then used by doesTheMapExist, the map-name getters and
     * getSymbolProperties.
     */
    private SQLMapUtility sqlutil;
	/**
	 * Most quoted names that tokonizeQueryResults puts into one "in (...)" list; the constructor
	 * may lower or replace it.
	 */
	private int maxQuery = 999;							    
    
      protected Connection  con = null;
      protected CustomViewScopeAPI cvScopeAPI = null;
      /**
       * Built lazily by whichever of getObjectList or getScopeCriteria runs first, then reused for
       * the life of this bean.
       */
      protected SQLQueryGenerator queryGen = null;



    /**
     * Picks the chunk size: a configured MapFE.maxQueryExp wins whenever it is not -1; otherwise
     * MySQL gets 500 and TimesTen 200, and any other database keeps 999. For example, with
     * maxQueryExp at -1 and the MySQL flag set, maxQuery becomes 500.
     */
    public MapSessionBean()
    {
		if(MapFE.maxQueryExp != -1)
		{
			maxQuery = MapFE.maxQueryExp;
		}
		else if(NmsFEUtil.MYSQL)
		{
			maxQuery = 500;	
		}
		else if(NmsFEUtil.TIMESTEN)
		{
			maxQuery = 200;	
		}								
    }

    /**
     * Get the Instance.
     * @param none
     * @return Object  an Object.
     */
    public Object getInstance()
    {
        return (Object)this;
    }

    /**
     * Use this method to set the Amc API for this Session.
     * @param  api  Amc API to set.
     * @return  none.
     */
    public void setAPI(CommonAPI api)
    {
        // A CommonAPI that is not a ThinMapAPI fails here with a ClassCastException.
        apihandle = (ThinMapAPI)api;
    }

    /**
     * Use this method to set the Log API for this Session.
     * @param  api  Log API to set.
     * @return  none.
     */
    public void setLogAPI(LogAPI api)
    {
        logapi = api;
    }

    /**
     * Use this method to set the Jdbc API for this Session.
     * @param  api  Jdbc API to set.
     * @return  none.
     */
    public void setJdbcAPI(JdbcAPI api)
    {
        jdbcapi = api;
	// sqlutil only exists after setConnection, so this call depends on setConnection having run
	// first.
	sqlutil.setJdbcAPI(api);
    }

    /**
     * Returns the database connection.
     * @return a database connection
     */
     public Connection getConnection(){
          return con;
     }

    public void setConnection(Connection conn) {
      con = conn;
      // Each call replaces sqlutil with a fresh utility bound to the new connection.
      sqlutil = new SQLMapUtility(con);
    }


    /**
     * No-op; severity handling is not used by this session.
     */
    public void setSeverityAPI(SeverityFEAPI sevAPI)
    {

    }

    /**
     * Logs a string.
     * @param str a string
     * @return none
     */
    public void log(String str)
    {
        try
        {
            // A RemoteException from the log service is printed and not passed on, so logging
            // never makes the caller fail; error below does the same.
            logapi.out(module,str);
        }
        catch(RemoteException re)
        {
            re.printStackTrace();
        }
    }

    /**
     * Logs a string and throwable.
     * @param str a string
     * @param thr a throwable
     * @return none
     */
    public void error(String str, Throwable thr)
    {
        try
        {
            logapi.err(module,str,thr);
        }
        catch(RemoteException re)
        {
            re.printStackTrace();
        }
    }
    public void setCustomViewScopeAPI(CustomViewScopeAPI cvsAPI) {
        cvScopeAPI = cvsAPI;
    }
    /**
     * creates a new mapbd
     */
    public boolean addMap(String ticket, String mapname, Properties p)
        throws RemoteException
    {
        // Pure delegation; the result and any RemoteException come straight from apihandle.
        return apihandle.addMap(ticket, mapname, p);
    }

    /**
     * Creates a new custom map.
     */
    public boolean addCustomMap(String ticket, String mapname, Properties mapprop, Properties customProps)
        throws RemoteException
    {

        return apihandle.addCustomMap(ticket, mapname, mapprop, customProps);
    }

    /**
     * Deletes a mapbd
     */
    public boolean deleteMap(String ticket, String mapname)
        throws RemoteException
    {
       return apihandle.deleteMap(ticket,mapname);
       
    }
    /**
     * Checks if a map exists.
     */
    public boolean doesTheMapExist(String ticket, String mapname)
        throws RemoteException
    {
        boolean retVal = false;
        try{
            // The map name is quoted with escapeSql so a name such as O'Net stays one literal; the
            // map exists when at least one row comes back, and a SQLException is printed and
            // reported as false.
            String query = "select " + getAlias("name") + " from MapDB where " 
                + getAlias("name") + "  = '" + escapeSql(mapname) + "'";
            Vector v = sqlutil.executeQuery(query,true,true);
            if(v != null && v.size() > 0)
                retVal =  true;
        }catch(SQLException sqle){
	    sqle.printStackTrace();
        }
        return retVal;
    }

    public Vector getMapNames(String ticket)
        throws RemoteException
    {
	try{
	    // Returns null rather than an empty Vector when the query fails, so callers must tell the
	    // two cases apart.
	    String str = "select " + getAlias("name") + " from MapDB";
	    Vector v = sqlutil.executeQuery(str,true,false);
	    return v;
	}catch(SQLException sqle){
	    sqle.printStackTrace();
	    return null;
	}
    }

    /**
     * Gets the names of custom maps.
     */
    public Vector getCustomMapNames(String ticket)
        throws RemoteException
    {
	try{
	    // Same pattern as getMapNames, over the VALUESTRING column of CUSTOMMAPS; null on a
	    // SQLException.
	    String str = "select " + getAlias("VALUESTRING") + " from CUSTOMMAPS";
	    Vector v = sqlutil.executeQuery(str,true,false);
	    return v;
	}catch(SQLException sqle){
	    sqle.printStackTrace();
	    return null;
	}
    }
    /**
     * Gets the names of default maps.
     */
    public Vector getDefaultMapNames(String ticket)
        throws RemoteException
    {
	try{
	    String str = "select " + getAlias("VALUESTRING") + " from DEFAULTMAPS";
	    Vector v = sqlutil.executeQuery(str,true,false);
	    return v;
	}catch(SQLException sqle){
	    sqle.printStackTrace();
	    return null;
	}
    }

    /**
     * Adds a new Symbole to a mapdb
     */
    public boolean addSymbol(String ticket, String mapname, Properties p)
        throws RemoteException
    {
        return apihandle.addSymbol(ticket, mapname,p );
    }
    /**
     * Adds a new Container to a mapdb
     */
    public boolean addContainer(String ticket, String mapname, Properties p)
        throws RemoteException
    {
        return apihandle.addContainer(ticket, mapname,p );
    }
    /**
     * Adds a new link to a mapdb
     */
    public boolean addLink(String ticket, String mapname, Properties p)
        throws RemoteException
    {
        return apihandle.addLink(ticket, mapname,p );
    }

    /**
     * Adds a new group to a mapdb
     */
    public boolean addGroup(String ticket, String mapname, Properties p)
        throws RemoteException
    {
        return apihandle.addGroup(ticket, mapname,p );
    }

    /**
     * Updates a Symbole entry in a mapdb
     */
    public boolean updateSymbol(String ticket, String mapname, Properties p)
        throws RemoteException
    {
        return apihandle.updateSymbol(ticket, mapname,p );
    }
    /**
     * Updates a Container entry in a mapdb
     */
    public boolean updateContainer(String ticket, String mapname, Properties p)
        throws RemoteException
    {
        return apihandle.updateContainer(ticket, mapname,p );
    }
    /**
     * Updates a link entry in a mapdb
     */
    public boolean updateLink(String ticket, String mapname, Properties p)
        throws RemoteException
    {
        return apihandle.updateLink(ticket, mapname,p );
    }
    /**
     * Updates a group entry in a mapdb
     */
    public boolean updateGroup(String ticket, String mapname, Properties p)
        throws RemoteException
    {
        return apihandle.updateGroup(ticket, mapname,p );
    }

    /**
     * Deletes a symbole entry in a mapdb
     */
    public boolean deleteSymbol(String ticket, String mapname, String name)
        throws RemoteException
    {
        return apihandle.deleteSymbol(ticket, mapname,name );
    }
    /**
     * Deletes a container entry in a mapdb
     */
    public boolean deleteContainer(String ticket, String mapname, String name)
        throws RemoteException
    {
        return apihandle.deleteContainer(ticket, mapname,name );
    }
    /**
     * Deletes a link entry in a mapdb
     */
    public boolean deleteLink(String ticket, String mapname, String name)
        throws RemoteException
    {
        return apihandle.deleteLink(ticket, mapname,name );
    }

    /**
     * Deletes a group entry in a mapdb
     */
    public boolean deleteGroup(String ticket, String mapname, String name)
        throws RemoteException
    {
        return apihandle.deleteGroup(ticket, mapname,name );
    }

    /**
     * Get the Properties of  Symbol with the given key
     */
    public Properties getSymbolProperties(String ticket, String mapname, String name)
        throws RemoteException
    {
        String str = null;
        try{
            // Uses the five-argument overload, so count is 1 and no scope filter is added because
            // scopeQuery is null; the ticket fills the user-name argument and name restricts the
            // result to a single symbol.
            str = getSQLString("MapSymbol",mapname,name,ticket,null);
        }catch(Exception e){
            e.printStackTrace();
        }
        Properties p = new Properties();
	Statement stmt = null;
	ResultSet rs = null;
        try{
	    stmt = sqlutil.query(str);
	    rs = stmt.getResultSet();
            ResultSetMetaData rsmd = rs.getMetaData();
            int columns = rsmd.getColumnCount();
            // Only the first row is read; each column becomes a property named by getAntiAlias,
            // and columns whose value is null are left out.
            if ( rs.next() ){
                for(int i = 1; i <= columns; i++){
                    int type = rsmd.getColumnType(i);
                    String propName = getAntiAlias(rsmd.getColumnName(i));
                    String s = null;
                    // On TimesTen, INTEGER columns are read with getInt and checked with wasNull
                    // so a database null stays absent instead of becoming "0"; other columns are
                    // read as strings.
                    if ( NmsFEUtil.TIMESTEN && type == Types.INTEGER) {
                      int val = rs.getInt(i);
                      if ( !rs.wasNull() ) {
                        s = Integer.toString(val);
                      }
                    }
                    else {
                      s = rs.getString(i);
                    }
                    if ( s != null){
                        p.setProperty(propName,s);
                    }
                }
            }
	    // The finally block closes both objects again on every path and ignores any exception from
	    // doing so.
	    rs.close();
	    stmt.close();
        }catch(SQLException sqle){
            sqle.printStackTrace();
        } finally {
          try 
          {
            if ( rs != null )
              rs.close();
            if ( stmt != null )
              stmt.close();
          }
          catch ( Exception e){}
        }
        // An empty Properties comes back when no row matches or when the query fails.
        return p;
    }
    /**
     * Get the Properties of  Link with the given key
     */
    public Properties getLinkProperties(String ticket, String mapname, String name)
        throws RemoteException
    {
        return apihandle.getLinkProperties(ticket, mapname,name );
    }
    /**
     * Updates  a mapdb with the given properties
     */
    public boolean updateMap(String ticket, String mapname, Properties p)
        throws RemoteException
    {
        return apihandle.updateMap(ticket, mapname,p );
    }
    /**
     *Updates  a mapdb with the given properties.
     *If the mapname entry does not exit, Adds a new map with the name mapname
     */
    public boolean updateMap(String ticket, String mapname, Properties p, Properties criteriaProps)
        throws RemoteException {
            
        return apihandle.updateMap(ticket, mapname,p, criteriaProps );
    }
    
    public Vector getSymbolNamesAssociatedWithObject (String ticket, String type, String objName)
        throws RemoteException
    {
           return apihandle.getSymbolNamesAssociatedWithObject(ticket,  type,objName);
    }

    public Object getObject(String ticket, String key)
      throws RemoteException
    {
       return apihandle.getObject(ticket,  key );
    }

    public Vector getObjects(String ticket, String classname, Properties match)
    throws RemoteException
    {
	return apihandle.getObjects(ticket, classname ,match);
    }

    public Vector getSymbolNames(String ticket, String mapname)
        throws RemoteException
    {
	Statement stmt = null ; 
	ResultSet rs = null ;
	Vector v = new Vector();
	Vector v1 = null ;
	String str = null;
	try{
	    String tables[];
	    // The four map tables are queried in this order with one Statement, and the keys from each
	    // are appended to the same Vector.
	    String[] st = {"MapSymbol","MapContainer","MapGroup","MapLink"};
	    tables = st;
	    stmt = getConnection().createStatement();
	    for(int i =0; i < tables.length;i++){
		str = "select " + getAlias("name") + "," 
		    + getAlias("mapName") + " from " 
		    + tables[i] + " where " + getAlias("mapName") + " = '" + escapeSql(mapname) + "'";
		try{
		    rs = stmt.executeQuery(str);
		    // Each key is the name followed by a tab and the map name, for example "sw1\tCore"; a
		    // map name stored as the string NULL is left off.
		    v1 = getKeyVectorFromResultSet(rs);
		    if(v1 != null)
			v.addAll(v1);
		}finally{
		    // Each result set is closed before the Statement is reused for the next table.
		    if ( rs != null )
			try{ rs.close(); } catch (Exception e){}
		}
	    }
	    return v;
	}catch(SQLException sqle){
	    sqle.printStackTrace();
	}finally{
	    if ( stmt != null )
		try{ stmt.close(); } catch (Exception e){}
	}
	// Reached only after a SQLException, so any keys already gathered are discarded and the caller
	// gets null.
	return null;
    }
    public boolean addMap(String ticket, String mapname, Properties p,int index)
    throws RemoteException
    {
        return apihandle.addMap( ticket,  mapname,  p,  index);
        
    }
    public boolean addCustomMap(String ticket, String mapname, Properties mapprop, 
                                Properties customProps,int index)
    throws RemoteException
    {
        return apihandle.addCustomMap( ticket,  mapname,  mapprop,customProps,index);
        
    }
    public Properties getPropertiesOfObject(String ticket, String objectkey)
    throws RemoteException
    {
        return apihandle.getPropertiesOfObject(ticket, objectkey);
    }
    
    public Vector getObjectNamesWithProps(String ticket, Properties prop)
    throws RemoteException
    {
        return  apihandle.getObjectNamesWithProps(ticket, prop) ;        
    }
    public Vector getCompleteList( String ticket)
    throws RemoteException
    {
         return apihandle.getCompleteList(ticket) ;        
    }
    /**
     * Module id handed to cvScopeAPI.getCriteria when the scope criteria are looked up; defaults
     * to "Maps".
     */
    protected String moduleId="Maps";
    
    public String getMapModuleID() {
        return moduleId;
    }
    public void setMapModuleID(String moduleID) {
       
        this.moduleId = moduleID;
    }
    
    /**
     * TimesTen path: user properties are loaded once and shared by every table. For each table,
     * getKeysInScope finds the table's NAME values whose objName is in the scope subquery, and the
     * names are split into chunks; chunk j is queried with count j+1 so only the first chunk adds
     * the unnamed-object fallback. When no keys come back, the literal "null" and the given count
     * produce only that fallback. A null scopeSql means no filter at all.
     */
    private Vector getPropsByTokenizingNames(Vector v, String mapName, String userName, String scopeSql,int count) throws RemoteException, SQLException
    {
        Hashtable userprops = executeUserString(mapName);
	    if(scopeSql != null )
        {
            String tables[] = {"MapSymbol","MapLink", "MapContainer","MapGroup" ,};
		    String className = null;			
          Vector result = null;
            for (int i =0 ; i < tables.length; i++)
            {
		        className = "com.adventnet.nms.mapdb." + tables[i]; 
		        result = tokonizeQueryResults(getKeysInScope(tables[i],scopeSql,mapName));
                if(result != null && !result.isEmpty())
                {
                    int size = result.size();
		            for(int j=0;j<size;j++)
		            {
                        v = getPropForMapObjects(v,tables[i],mapName,userprops,userName,
		                (String)result.elementAt(j),j+1);
		            }
                }
                else
                {
                    v = getPropForMapObjects(v,tables[i],mapName,userprops,userName,"null",count);
                }
            }   
                
        }
	    else{
		  v = getPropertiesForMap(v,mapName,userprops,userName,null,count);			
	    }
	    return v;
    }
    /**
     * Runs the four tables in the order Symbol, Container, Link, Group and appends each row to v;
     * when userprops is null it is loaded afresh on every call.
     */
    private Vector getPropertiesForMap(Vector v,String mapName,Hashtable userprops,
    String userName, String scopeSql, int count)throws RemoteException, SQLException
    {
	  if(userprops == null )userprops = executeUserString(mapName);
	  v = getPropForMapObjects(v,"MapSymbol",mapName,userprops,userName,scopeSql,count);
	  v = getPropForMapObjects(v,"MapContainer",mapName,userprops,userName,scopeSql,count);
	  v = getPropForMapObjects(v,"MapLink" ,mapName,userprops,userName,scopeSql,count);
	  v = getPropForMapObjects(v,"MapGroup" ,mapName,userprops,userName,scopeSql,count);
	  return v;	
    }
    private Vector getPropForMapObjects(Vector v,String tableName,String mapName,
	                                   Hashtable userprops, String userName,
                                       String scopeSql,int count)throws RemoteException, SQLException
    {
        // Builds the dialect-specific select for one table, then fetches it, tagging every row
        // with a package-qualified class name made from the table name.
        String psForSymbol = getSQLString(tableName,mapName,null,userName,scopeSql,count);
        String className = "com.adventnet.nms.mapdb."+tableName;
        v = executeAndfetchMapObjects(v,userprops,psForSymbol,className,mapName);
	    return v;
    }
    /**
     * Oracle, Solid, MSSQL, Sybase, Informix and PostgreSQL embed the scope SQL directly as a
     * subquery in one pass with count 1. TimesTen goes through getPropsByTokenizingNames. MySQL
     * and HSQL first run the scope query, split the resulting names into chunks and make one pass
     * per chunk with count i+1; with no names they pass "null", and with no scope they fetch
     * unfiltered. Any other flag combination leaves v unchanged.
     */
    private Vector performScopeCriteria(String mapName, String userName, Vector v) throws RemoteException, SQLException
    {
        String scopeSql = getScopeCriteria(userName);
        if((!NmsFEUtil.ORACLE) && !NmsFEUtil.SOLID && (!NmsFEUtil.MSSQL) && (!NmsFEUtil.SYBASE) && !NmsFEUtil.INFORMIX && !NmsFEUtil.POSTGRESQL)
        {
            if(!NmsFEUtil.TIMESTEN)
            {
		        if(NmsFEUtil.MYSQL || NmsFEUtil.HSQL)
		        {
		            if(scopeSql != null )
                    {
                        Vector result = null;
 		                result = tokonizeQueryResults(getObjectList(scopeSql));
                        if(result != null && !result.isEmpty())
                        {
                            int size = result.size();
		                    for(int i=0;i<size;i++)
		                    {
		                        v = getPropertiesForMap(v,mapName,null,userName,
			                    (String)result.elementAt(i),i+1);
		                    }
                        }
		                else
                        {   
                            v = getPropertiesForMap(v,mapName,null,userName,"null",1);	
                        }                        
                    }
		            else{
		                v = getPropertiesForMap(v,mapName,null,userName,null,1);			
	                } 
	            }
            }
            else // for database time ten
            {
               v = getPropsByTokenizingNames( v, mapName, userName, scopeSql,1);
            }
        }
        else
        {           
	        v = getPropertiesForMap(v,mapName,null,userName,scopeSql,1);	    
        }
        return v;
    }    
    /**
     * Splits the names into comma separated, quoted chunks of at most maxQuery entries
     * for use in "in (...)" clauses.
     */
    private Vector tokonizeQueryResults(Vector result)
     {
         // Every chunk starts with "' '" so its list is never empty, and each name follows as ",
         // 'name'". With maxQuery 2 and names a, b, c the result is "' ', 'a', 'b'" and "' ',
         // 'c'". Null or empty input gives an empty Vector.
         int i = 0;
         Vector retVect = new Vector(5);
         if ( result != null  && !result.isEmpty())
         {  	
             for ( Enumeration e = result.elements(); e.hasMoreElements() ; )
             {
                 StringBuffer keysToDelete = new StringBuffer();
                 keysToDelete.append("' '");
                 for ( i = 0; ( i < maxQuery ) && (e.hasMoreElements()); i++)
                 {
                     keysToDelete.append(", '" + escapeSql((String)e.nextElement()) + "'");
                 }
                 retVect.addElement(keysToDelete.toString());
             }
         }
         return retVect;
     }
    
    private Vector  getObjectList(String scopeQuery) throws RemoteException, SQLException
    {       
        Vector result = new Vector();
        String[] colsToView = new String[1];
        colsToView[0] = "name";
        Properties unused = new Properties();
        
        // A null or single-space scope means there is nothing to run, so null is returned;
        // tokonizeQueryResults turns that into an empty chunk list.
        if ( scopeQuery == null || scopeQuery.equals(" ") )
            return null;
        if (queryGen == null) {
            RelationalIfcImpl ifc = new RelationalIfcImpl(jdbcapi);
            try {
                // If the generator cannot be built, null is returned and queryGen stays null, so
                // the next call tries to build it again.
                queryGen = new SQLQueryGenerator(con,"TopoDB","ManagedObject","TOPOUSERPROPS",ifc);
            }
            catch(Exception equery) {
                System.err.println("Exception in the getting handle to query generator (getObjectList)  in MapSessionBean :" + equery.getMessage());
                equery.printStackTrace();
                return null;
            }
        }
        // Runs the scope SQL for the name column only; the caller casts each element to String
        // when quoting it.
        result = queryGen.executeQuery(scopeQuery, colsToView, unused, true);            
        return result;                
    }
    private Vector getKeysInScope(String tableName,String scopeQuery,String mapname) throws RemoteException, SQLException
    {        
            Vector result = new Vector();
	        Statement stmt = null;
	        ResultSet rs = null;
            try {
                // Selects this table's NAME values on the given map whose objName appears in the
                // scope subquery.
                String query = "select NAME from " + tableName + " where ((" + getAlias("mapName")+ "='"+escapeSql(mapname)+"') AND (" + getAlias("objName")+ " in ("+scopeQuery+ ")))";
		        stmt = getConnection().createStatement();
		        rs = stmt.executeQuery(query);
                while (rs.next())
                {
                  result.addElement(rs.getString(1));
                }                                        
            } catch (SQLException sqle) {
                System.err.println("Exception in the getting keysInScope in MapSessionBean : "+sqle.getMessage());
                sqle.printStackTrace();
                // A failing query gives null, which tokonizeQueryResults treats as empty, so the
                // caller falls back to the "null" pass; an exception thrown while closing in the
                // finally block still propagates.
                return null;
            }
            finally{
		            if ( rs != null )
			            rs.close();
		            if ( stmt != null)
			            stmt.close();
                }             
        return result;
    }
    /**
     * Returns null when authorization fails, when the user has no criteria, or when the generator
     * cannot be built; callers treat null as "no scope filter", so every object on the map is
     * returned.
     */
    private String getScopeCriteria(String userName) throws RemoteException, SQLException
    {
        Properties scopePs[] = null;
        Properties unused = null;
        String mapModuleID = getMapModuleID();
        try {
            scopePs = cvScopeAPI.getCriteria(mapModuleID, userName);
        } catch (AuthorizationException a) {
            System.err.println(" Exception while getting the scope criteria in MapSessionBean " + a.getMessage());
            return null;
        }
        if ( scopePs == null || scopePs.length == 0 )
            return null;
        
        if (queryGen == null) {
            RelationalIfcImpl ifc = new RelationalIfcImpl(jdbcapi);
            try {
                queryGen = new SQLQueryGenerator(con,"TopoDB","ManagedObject","TOPOUSERPROPS",ifc);
            }
            catch(Exception equery) {
                System.err.println("Exception in the getting handle to query generator in MapSessionBean :" + equery.getMessage());
                equery.printStackTrace();
                return null;
            }
        }
        String[] colsToView = new String[1];
        colsToView[0] = "name";
        unused = new Properties();
        // Turns the criteria into SQL text selecting the name column; this text is later embedded
        // inside an "in (...)" clause or run through getObjectList.
        String scopeQuery = queryGen.getSqlString(colsToView, unused, scopePs, null, false);            
        return scopeQuery;
    }
    private String getSQLString(String type, String mapName, String name, String userName, String scopeQuery)
    throws RemoteException, SQLException
    {
        return getSQLString(type,mapName,name,userName,scopeQuery,1);	
    }
    
    /**
     * Builds a select of the table's columns plus status, type and managed from ManagedObject and
     * discover from Network, outer-joined on objName and ownerName so map objects without a
     * matching row still appear. LEFT JOIN is used for MySQL, HSQL, Solid, Informix and
     * PostgreSQL, =* for MSSQL and Sybase, and (+)= for Oracle and TimesTen. Each form ends with
     * the mapName test still inside an open parenthesis.
     */
    private String getSQLString(String type, String mapName, String name, String userName, 
				String scopeQuery,int count)
    throws RemoteException, SQLException
    {
        String sqlString = "";
	    String mapName2 = getAlias("mapName");
	    String objName = getAlias("objName");
        String scopeKey = "objName";
	    // On TimesTen the scope chunks hold map-object names from getKeysInScope, so the test has
	    // to be against name rather than objName.
	    if ( NmsFEUtil.TIMESTEN )
            scopeKey = "name";
        if(!NmsFEUtil.ORACLE && !NmsFEUtil.TIMESTEN )
        {
            if(NmsFEUtil.MYSQL || NmsFEUtil.HSQL || NmsFEUtil.SOLID || NmsFEUtil.INFORMIX || NmsFEUtil.POSTGRESQL)
            {
		        sqlString = "select " + type + ".*, ManagedObject." + getAlias("status") + ", ManagedObject." + getAlias("type") +
		        ", ManagedObject." + getAlias("managed")+ ", Network."+ getAlias("discover") + " from "+ type +
		        " LEFT JOIN ManagedObject on ( " + type + "." + getAlias("objName") + " = ManagedObject." + getAlias("name") + " AND " +
		        type+ "." + getAlias("ownerName") + " = ManagedObject."+ getAlias("ownerName") + " ) LEFT JOIN Network on ( " +
	            type + "." + getAlias("objName") + " = Network."+ getAlias("name")+ " AND " + type+ "." + getAlias("ownerName") + " = Network." + getAlias("ownerName")+ " ) " +
		        "where ( " + type + "." + getAlias("mapName")+ 
		        " = '" + escapeSql(mapName) + "'"; 

	        }
	        else if(NmsFEUtil.MSSQL || NmsFEUtil.SYBASE){
		        sqlString = 
		        "select " + type + ".*, ManagedObject." + getAlias("status") + ", "+
		        "ManagedObject." + getAlias("type") + ", ManagedObject." + getAlias("managed") + ", Network." + getAlias("discover") +
		        " from "+ type + ", ManagedObject, Network where "+
		        "( ( ManagedObject." + getAlias("name") + "=* " + type + "." + getAlias("objName") + " AND "+
		        "ManagedObject." + getAlias("ownerName") + "=* " + type + "." + getAlias("ownerName") +" ) AND "+
		        "( Network." + getAlias("name") + "=* " + type + "." + getAlias("objName") + " AND "+
		        "Network." + getAlias("ownerName") + "=* " + type + "." +getAlias("ownerName") + " ) AND "+
		        "( "+ type + "." + getAlias("mapName") + " = '" + escapeSql(mapName) + "'";
	        }
	    }
	    else{ // oracle and timesten 
                sqlString = 
	            "select " + type + ".*, ManagedObject." + getAlias("status") + ", "+
	            "ManagedObject." + getAlias("type") + ", ManagedObject." + getAlias("managed") + ", Network." + getAlias("discover") +
	            " from "+ type + ", ManagedObject, Network where ( ( ManagedObject." + getAlias("name") + "(+)= "+ type + "." + getAlias("objName") + 
	            " AND ManagedObject." + getAlias("ownerName") + "(+)= " +type + "." + getAlias("ownerName") +" ) AND "+
	            "( Network." + getAlias("name") + "(+)= "+ type + "." + getAlias("objName") + " AND Network." + getAlias("ownerName") 
	            + "(+)= "+ type + "." +getAlias("ownerName") + " ) AND ( "+ type + "." + getAlias("mapName") + " = '" + 
	            escapeSql(mapName) + "'";
	        }
            
            // With scopeQuery "' ', 'a'" and count 1 this adds "AND (T.objName in ( ' ', 'a')  OR
            // T.objName in  ('null',''))"; with count 2 the OR part is omitted. The "null"
            // sentinel with count 1 leaves only the fallback test. Limiting the fallback to the
            // first pass keeps objects with no object name from being fetched once per chunk.
            if ( scopeQuery != null)
            {
	            sqlString += "AND (";
	            if(!scopeQuery.equals("null")){
	                sqlString  +=  type +"." + getAlias(scopeKey) + " in ( " + scopeQuery + ") ";
	                if(count == 1)
	                    sqlString += " OR ";
	            }
                if(count == 1)
                    sqlString += type +"." + getAlias("objName") + " in  ('null','')";
	            sqlString += ")";
            }
            // Either branch closes the mapName group; the LEFT JOIN form opened only that one
            // parenthesis after "where".
            if( name != null )
		        sqlString += " AND "+ type + "." + getAlias("name") + " = '" + escapeSql(name) + "')" ;
	        else 
	            sqlString += ")";	  
	    /* closes the extra parenthesis opened by the join syntax of these databases */

            if(NmsFEUtil.MSSQL || NmsFEUtil.SYBASE || NmsFEUtil.ORACLE || NmsFEUtil.TIMESTEN)
                sqlString += ")";
		    return (sqlString);
        }

    public Vector getAllSymbolProps(String ticket, String mapName) throws RemoteException
    {
        Vector v = new Vector(10);
        
        try {
            
            // The ticket is passed as the user name for the scope lookup.
            v = performScopeCriteria(mapName,ticket,v);
                                
        } catch(Exception e) {
            e.printStackTrace();
            System.err.println("Exception in executing the statements in getAllSymbolProps of  MapSessionBean "+e);
        }
        // The same Vector is appended to throughout, so objects collected before an exception stay
        // in the returned Vector.
        return v;        
    }
    private Vector executeAndfetchMapObjects(Vector v, Hashtable userprops,String pr,String className,String mapName)
    {
        ResultSet rs = null;
        Statement stmt = null;
        try{
            stmt = getConnection().createStatement();				
            rs = stmt.executeQuery(pr);
            Properties p = null;
            int i;
            int colcount = 0;
            String propval ="";
            ResultSetMetaData rsmd = rs.getMetaData();
            colcount = rsmd.getColumnCount();
            // Column types and anti-aliased names are worked out once from the metadata, not once
            // per row.
            boolean[] isInt = new boolean[colcount];
            String[] propNames = new String[colcount];
            for ( i = 0; i < colcount ; i++ ){
                int type = rsmd.getColumnType(i+1 );
                isInt[i] = (type == Types.INTEGER);
                propNames[i]= getAntiAlias( rsmd.getColumnName(i+1) );
            }
            while(rs.next())
            {
                String objName = rs.getString(1);
                // The key matches those built by executeUserString: first column "sw1" on map
                // "Core" gives "sw1\tCore", and a match makes the row's columns overwrite
                // same-named user properties in that shared Properties object.
                objName = objName + "\t" + mapName;
                p = (Properties)userprops.get(objName);
                if ( p == null)
                    p = new Properties();
                // On TimesTen, integer columns go through getInt and wasNull so nulls are skipped
                // instead of read as zero.
                if ( NmsFEUtil.TIMESTEN ) {
                  for ( i = 1; i <= colcount; i++) {
                    propval = null;
                    int j = (i - 1);
                    if ( isInt[j] ) {
                      int val = rs.getInt( i );
                      if ( !rs.wasNull() ) {
                        propval = Integer.toString (val);	
                      }
                    }
                    else {
                      propval = rs.getString(i);
                    }
 
                    if ( propval != null ) {
                      p.put(propNames[i-1],propval);
                    }
                  }
                }
                else {
                  for ( i = 1; i <= colcount; i++) {
                    propval = rs.getString(i);
                    if ( propval != null ) {
                      p.put(propNames[i-1],propval);
                    }
                  }
                }
                // className is set last, so it wins over any column or user property of that name.
                p.put("className",className);
                v.addElement(p); 
            }                                          
            rs.close();	
            stmt.close();
        } catch (Exception e) {
             // Any failure is printed and v is returned with whatever rows were already added.
             System.err.println("Exception in getting symbols for map "+mapName+ "The exception is "+e);
             e.printStackTrace();
        } finally {
            try {
		        if ( rs != null )
			        rs.close();
		        if ( stmt != null)
			        stmt.close();
                } 
		    catch ( Exception e ){
		    }
	    }
        return v;
        
    }
    /**
     * Groups the rows of MAPUSERPROPS for one map into a Hashtable keyed "object\tmap", each value
     * a Properties seeded with "name" set to the object name. Columns are read by position: 1
     * object name, 2 map name, 4 property name, 5 value. Rows with a null value are skipped. On
     * any exception the entries gathered so far are returned.
     */
    public Hashtable executeUserString(String mapName)
    {
	    Hashtable ht = new Hashtable();
	    Statement stmt = null;
	    ResultSet rs = null;
        try{
		    String psForUserProps = "select * from MAPUSERPROPS where " + getAlias("mapName") 
			+ " = '" + escapeSql(mapName)  + "'";
		    stmt = getConnection().createStatement();
		    rs = stmt.executeQuery(psForUserProps);		
		    while(rs.next())
            {
                String objName = rs.getString(1);
                String name = objName;
                // Takes the map name from the row itself, which the where clause keeps equal to
                // the requested map.
                mapName = rs.getString(2);
                objName = objName + "\t" + mapName;
                String className = rs.getString(3);
                String propname = rs.getString(4);
                propname = getAntiAlias(propname);								
                String propval = rs.getString(5);
                if(propval == null)  continue;
                if(ht.get(objName) != null )
                {
                    Properties props = (Properties)ht.get(objName);
                    props.put(propname,propval); 									  
                }
                else
                {
                    Properties props = new Properties();
                    props.put("name", name);
                    // A value of NULL in any letter case becomes an empty string only on the row
                    // that creates an object's entry; later rows for the same object store the
                    // value as read.
                    if(propval.equalsIgnoreCase("NULL"))
                        propval = "";
                    props.put(propname,propval);
                    ht.put(objName,props);
                }
            }   		
	    
        }catch(Exception e)
        {
            System.err.println("Exception in getting user properties  "+e);
            return ht;
        } finally {
           try {
             if(rs != null)
	           rs.close();
	       if(stmt != null)
	           stmt.close();
                } catch ( Exception e){
                }
	    }
        
        return ht;
    }
    /**
     * Maps a logical column name to the column name the configured database uses; getAntiAlias
     * below does the reverse for names read back from metadata.
     */
    private String getAlias(String str)throws RemoteException{
        return jdbcapi.getAlias(str);
    }

    private String getAntiAlias(String str)throws RemoteException{
	return jdbcapi.getAntiAlias(str);
    }

    /**
     * Doubles single quotes so the value can be embedded in a quoted SQL literal.
     */
    private static String escapeSql(String str){
        // Doubling quotes turns O'Net into O''Net, which a quoted literal reads back as O'Net;
        // null stays null.
        return str == null ? null : str.replace("'", "''");
    }
    /**
     * Joins the first column with each later column by a tab, skipping values equal to the string
     * NULL; columns "sw1" and "NULL" give just "sw1". A SQLException is printed and the keys read
     * so far are returned.
     */
    private Vector getKeyVectorFromResultSet(ResultSet rs) throws SQLException
    {
        Vector v = new Vector();				
        try{
            ResultSetMetaData rsmd = rs.getMetaData();
            int colcount = rsmd.getColumnCount(),i;
            while(rs.next()){
                String key;
                key = rs.getString(1);
                for(i = 2; i <= colcount ;i++){
                    if (rs.getString(i).equals("NULL") == false)
                        key = key +"\t"+rs.getString(i);
                }
                v.addElement(key);
            }
        }catch(SQLException ee){
            ee.printStackTrace();
        }
        return v ;
    }
}
