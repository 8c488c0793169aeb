/*
 * Stores network map objects (symbols, links, groups, containers and map records) in relational
 * tables through a RelationalAPI, and answers lookups by key, by property and by user scope. The
 * constructor registers shared prepared statements once, loads the key-to-type cache, and builds a
 * RelationalObject and a TableProperties for each mapped class, keyed by simple class name. Every
 * add, update, delete and get resolves that simple name against these tables. Keys are
 * tab-separated strings of name, map and owner, and an absent owner is stored as the literal text
 * "NULL". Non-symbol objects also have their key recorded in ObjectTypes so getObject can tell
 * their type, while an unrecorded key is read as a symbol.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.db.util.RelationalInterfaceImpl;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.mapdb.ManagedMapObject;
import com.adventnet.nms.mapdb.MapContainer;
import com.adventnet.nms.mapdb.MapDB;
import com.adventnet.nms.mapdb.MapGroup;
import com.adventnet.nms.mapdb.MapLink;
import com.adventnet.nms.mapdb.MapSymbol;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NameToClassName;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.PersistenceAPI;
import com.adventnet.nms.util.NmsException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.XMLNode;
import com.adventnet.security.authorization.AuthorizationException;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements PersistenceAPI. Each instance holds its own RelationalAPI handle and per-class lookup
 * tables, while the prepared-statement IDs and the initialized flag are static and so shared by
 * every instance.
 */
public class CommonMapToRelational implements PersistenceAPI
{
  /**
   * Created in the constructor from the MapDB entries of the server's URL, driver, user and
   * password tables; every pooled statement and ad hoc query in this class goes through it.
   */
  public RelationalAPI relapi;
  /**
   * Fetched lazily by getScopeCriteria on first use and then reused; it stays null if the lookup
   * failed, so the next call tries again.
   */
  protected CustomViewScopeAPI customViewScopeAPI = null;
  /**
   * Built lazily by getScopeCriteria or executeScopeQuery, whichever runs first, over the TopoDB
   * ManagedObject table and TOPOUSERPROPS; both methods reuse that one instance afterwards.
   */
  protected SQLQueryGenerator queryGen = null;
  RelationalInterfaceImpl relIntf;
  /**
   * Maps a tab-converted object key to the simple class name of a non-symbol object, mirrored in
   * the ObjectTypes table by storeKey and deleteKey; getObject treats any key missing here as a
   * MapSymbol.
   */
  NameToClassName objectType;

  /**
   * Set by the first instance once all statement IDs below are registered, so later instances skip
   * registration and reuse the static IDs; if registration throws, it stays false and the next
   * constructor tries again.
   */
  static boolean initialized = false;
  /**
   * Module ID passed to the scope API when reading a user's view criteria in getScopeCriteria.
   */
  public static String mapModuleID = "Maps";

  /**
   * IDs of prepared statements registered with relapi in the constructor; each method fetches the
   * pooled statement by its ID and must hand it back through returnPreparedStatement, usually in a
   * finally block.
   */
  static int psIDForAddKey;
  static int psIDForDeleteKey;
  static int psIDForDeleteFromMapSymbol;
  static int psIDForDeleteFromMapLink;
  static int psIDForDeleteFromMapGroup;
  static int psIDForDeleteFromMapContainer;
  static int psIDForDeleteFromMapUserProps;
  static int psIDForGetSymbolsOfMap;
  static int psIDForGetLinksOfMap;
  static int psIDForGetContainersOfMap;
  static int psIDForGetGroupsOfMap;
  static int psIDForGetMapNames;
  static int psIDForGetCustomMapNames;
  static int psIDForGetDefaultMapNames;
  static int psIDForGetChildMapNames;
  static int psIDForDeleteFromDBMap;

  /**
   * relobjects, tableProps and fullClassNames are all keyed by simple class name (the text after
   * the last dot) and are filled by initForClass; lookups in add, update, delete and get trim the
   * object's class name the same way.
   */
  Hashtable relobjects = new Hashtable(15); //relational objects hashtable
  /**
   * Query helper over the MAPUSERPROPS user-property table, created on the first
   * getObjectNamesWithProps call and kept for later calls.
   */
  UserTableProperties utab1 = null;
  Hashtable tableProps = new Hashtable(15);
  Hashtable fullClassNames = new Hashtable(15);
  /**
   * Handles XML-driven bulk deletes and keeps its own query size limit, which setMaxQuerySize
   * changes.
   */
  MapBulkOperations bulkOprns = null;

  /**
   * Most keys placed in one quoted list by tokonizeQueryResults; the constructor lowers it to 200
   * when the database name is TIMESTEN and to 500 when it is MYSQL.
   */
  int maxQuery = 999;

  /**
   * Reads connection settings, registers the shared statements, loads the key-type cache and sets
   * up each mapdb class, in that order: initForClass needs relapi ready, and
   * fillObjectTypesFromDatabase needs objectType, which is built inside the try block. Setup
   * failures surface as NmsStorageException.
   */
  public CommonMapToRelational() throws NmsStorageException
  {
    String url = null;
    String driverName = null;
    String password = null;
    String username = null;
    String databaseName = PureServerUtils.getDatabaseName();
    if(databaseName.equals("TIMESTEN"))
      maxQuery = 200;
    if(databaseName.equals("MYSQL"))
      maxQuery = 500;
    // Each settings table is scanned for a module key containing "MapDB"; a missing URL or driver
    // leaves that value null, which is logged and then passed to RelationalAPI unchanged.
    Enumeration en = PureServerUtils.urlTable.keys();
    String modules = null;
    while( en.hasMoreElements() )
    {
      modules = (String) en.nextElement();
      if((modules.indexOf("MapDB",0)) > -1 )
      {
        url = (String) PureServerUtils.urlTable.get(modules);
        break;
      }
    }
    en = PureServerUtils.driverNameTable.keys();
    while( en.hasMoreElements() )
    {
      modules = (String) en.nextElement();
      if((modules.indexOf("MapDB",0)) > -1 )
      {
        driverName = (String) PureServerUtils.driverNameTable.get(modules);
        break;
      }
    }
    en = PureServerUtils.userNameTable.keys();
    while( en.hasMoreElements() )
    {
      modules = (String) en.nextElement();
      if((modules.indexOf("MapDB",0)) > -1 )
      {
        username = (String) PureServerUtils.userNameTable.get(modules);
        break;
      }
    }
    en = PureServerUtils.passwordTable.keys();
    while( en.hasMoreElements() )
    {
      modules = (String) en.nextElement();
      if((modules.indexOf("MapDB",0)) > -1 )
      {
        password = (String) PureServerUtils.passwordTable.get(modules);
      }
    }
    if(url == null) NmsLogMgr.MAPUSER.log(NmsUtil.GetString("CommonMapToRelational . url not specified for MapDB. Default  value will be assumed "), 1);
    if(driverName == null) NmsLogMgr.MAPUSER.log(NmsUtil.GetString("CommonMapToRelational . driverName not specified for MapDB. Default  value will be assumed "), 1);
    relapi = new RelationalAPI(url,username,password, driverName,true);
    try
    {
      RelationalUtil.init(relapi);
      // Cache for the DBMAP key-to-type records; it is filled from the database after the
      // statement block below.
      objectType = new NameToClassName("DBMAP", null);
      bulkOprns = new MapBulkOperations(relapi);

      // Only the first instance registers these IDs. Column names go through
      // RelationalUtil.getAlias, so the SQL uses each property's column alias, and getAntiAlias
      // elsewhere maps columns back to property names.
      if(!initialized)
      {
        String prepareSqlStringForAdd = "insert into ObjectTypes values (?,?)";
        psIDForAddKey = relapi.getPreparedStatementID(prepareSqlStringForAdd);
        String prepareSqlStringForDelete = "delete from ObjectTypes  where ( "+RelationalUtil.getAlias("objkey")+"= ? )";
        psIDForDeleteKey = relapi.getPreparedStatementID(prepareSqlStringForDelete);
        String prepareSqlStringForDeleteMap = "delete from MapSymbol  where (("+RelationalUtil.getAlias("mapName")+"= ?) AND ("+RelationalUtil.getAlias("ownerName")+"= ?))";
        psIDForDeleteFromMapSymbol = relapi.getPreparedStatementID( prepareSqlStringForDeleteMap );
        String prepareSqlStringForDeleteFromMapLink = "delete from MapLink  where (("+RelationalUtil.getAlias("mapName")+"= ?) AND ("+RelationalUtil.getAlias("ownerName")+"= ?))";
        psIDForDeleteFromMapLink = relapi.getPreparedStatementID( prepareSqlStringForDeleteFromMapLink );
        String prepareSqlStringForDeleteFromMapGroup = "delete from MapGroup  where (("+RelationalUtil.getAlias("mapName")+"= ?) AND ("+RelationalUtil.getAlias("ownerName")+"= ?))";
        psIDForDeleteFromMapGroup = relapi.getPreparedStatementID( prepareSqlStringForDeleteFromMapGroup );
        String prepareSqlStringForDeleteFromMapContainer = "delete from MapContainer  where (("+RelationalUtil.getAlias("mapName")+"= ?) AND ("+RelationalUtil.getAlias("ownerName")+"= ?))";
        psIDForDeleteFromMapContainer = relapi.getPreparedStatementID( prepareSqlStringForDeleteFromMapContainer );
        String prepareSqlStringForDeleteFromMapUserProps = "delete from MAPUSERPROPS where ( ("+RelationalUtil.getAlias("mapName")+"= ?) AND ("+RelationalUtil.getAlias("ownerName")+"= ? ) )";
        psIDForDeleteFromMapUserProps = relapi.getPreparedStatementID( prepareSqlStringForDeleteFromMapUserProps );
        // KEYSTRING is matched with LIKE; deleteMap binds a pattern of "%\t" followed by the map
        // name, which removes every DBMAP key that ends in a tab and that map name.
        String prepareSqlStringForDeleteFromDBMap = "delete from DBMAP where ( ( KEYSTRING like  ?) )";
        psIDForDeleteFromDBMap = relapi.getPreparedStatementID( prepareSqlStringForDeleteFromDBMap );
        String prepareSqlStringForCustom1 = "select "+RelationalUtil.getAlias("name")+","+RelationalUtil.getAlias("mapName")+","+RelationalUtil.getAlias("ownerName")+" from MapSymbol where (("+RelationalUtil.getAlias("mapName")+"= ?) AND ("+RelationalUtil.getAlias("ownerName")+"= ?))";
        psIDForGetSymbolsOfMap = relapi.getPreparedStatementID(prepareSqlStringForCustom1);
        String prepareSqlStringForCustom2 = "select "+RelationalUtil.getAlias("name")+","+RelationalUtil.getAlias("mapName")+","+RelationalUtil.getAlias("ownerName")+" from MapLink where (("+RelationalUtil.getAlias("mapName")+"= ?) AND ("+RelationalUtil.getAlias("ownerName")+"= ?))";
        psIDForGetLinksOfMap = relapi.getPreparedStatementID(prepareSqlStringForCustom2);
        String prepareSqlStringForCustom3 = "select "+RelationalUtil.getAlias("name")+","+RelationalUtil.getAlias("mapName")+","+RelationalUtil.getAlias("ownerName")+" from MapGroup where (("+RelationalUtil.getAlias("mapName")+"= ?) AND ("+RelationalUtil.getAlias("ownerName")+"= ?))";
        psIDForGetGroupsOfMap = relapi.getPreparedStatementID(prepareSqlStringForCustom3);
        String prepareSqlStringForCustom4 = "select "+RelationalUtil.getAlias("name")+","+RelationalUtil.getAlias("mapName")+","+RelationalUtil.getAlias("ownerName")+" from MapContainer where (("+RelationalUtil.getAlias("mapName")+"= ?) AND ("+RelationalUtil.getAlias("ownerName")+"= ?))";
        psIDForGetContainersOfMap = relapi.getPreparedStatementID(prepareSqlStringForCustom4);
        String prepareSqlStringForMapNames = "select "+RelationalUtil.getAlias("name")+" from MapDB";
        psIDForGetMapNames = relapi.getPreparedStatementID( prepareSqlStringForMapNames );
        String prepareSqlStringForCustomMapNames = "select VALUESTRING from CUSTOMMAPS";
        psIDForGetCustomMapNames = relapi.getPreparedStatementID( prepareSqlStringForCustomMapNames );
        String prepareSqlStringForDefaultMapNames = "select VALUESTRING from DEFAULTMAPS";
        psIDForGetDefaultMapNames = relapi.getPreparedStatementID(prepareSqlStringForDefaultMapNames);
        // Child maps are found by parentMapKey and ownerName; the selected name and owner columns
        // become tab-joined keys in getChildrenMaps.
        String prepareSqlStringForChildMapNames = "select "+RelationalUtil.getAlias("name")+","+RelationalUtil.getAlias("ownerName")+" from MapDB where (("+RelationalUtil.getAlias("parentMapKey")+" = ?) AND("+RelationalUtil.getAlias("ownerName")+" = ?))";
        psIDForGetChildMapNames = relapi.getPreparedStatementID( prepareSqlStringForChildMapNames );
        initialized = true;
      }
    }
    catch(Exception ex)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error in CommonMapToRelational initialization"),ex);
      throw new NmsStorageException("Error in CommonMapToRelational initialization",ex);
    }

    // The key-type cache is loaded before any class is set up. If the class list is null, the
    // lookup tables stay empty, and every later object operation fails with an unknown-type error.
    Vector v = RelationalUtil.getClassnamesBelongingToModule("mapdb");

    fillObjectTypesFromDatabase (null);

    if(v != null)
    {
      for(int i=0; i<v.size(); i++)
      {
        String classnam = (String)v.elementAt(i);
        initForClass(classnam);
      }
    }
  }

  private String userPropTableName ="MAPUSERPROPS";
  /**
   * Sets up one persistent class: its RelationalObject, named by RelationalUtil, created by
   * reflection, initialised with relapi and told the MAPUSERPROPS table name; then its full name
   * and a TableProperties, all under the simple class name. A class without a relational object
   * name is only logged and skipped, while a reflection failure or a missing table name aborts
   * construction with NmsStorageException.
   */
  private void initForClass(String classname) throws NmsStorageException
  {
    if(classname == null) return;

    String relobjname = RelationalUtil.getRelationalObjectNameForClass(classname);
    if(relobjname == null)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("In CommonMapToRelational No relational object found for class ") + classname, null);
      return;
    }

    // lastIndexOf returns -1 when there is no dot, so the whole name is kept; for "com.x.MapLink"
    // the key is "MapLink".
    String classnameshort = classname.substring(classname.lastIndexOf(".")+1);
    try
    {
      Class cls = Class.forName(relobjname);
      if(cls == null)
      {
        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("In CommonMapToRelational No such class found:") + classname, null);
        return;
      }

      RelationalObject relobj = (RelationalObject)cls.newInstance();
      if(relobj == null)
      {
        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("In CommonMapToRelational. Error instantiating class ") + classname, null);
        return;
      }
      relobj.init(relapi);
      relobj.setUserPropTableName(userPropTableName);
      relobjects.put(classnameshort, relobj);
      fullClassNames.put(classnameshort, classname);
    }
    catch(Exception e)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception instantiating RelationalObject:") + classname +": ", e);
      throw new NmsStorageException("Exception instantiating RelationalObject:" + classname + ": " + e, e);
    }

    String tablename = RelationalUtil.getTableNameForClass(classname);
    if(tablename == null)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("In CommonMapToRelational No Database Table name specified for class ") + classname, null);
      throw new NmsStorageException("In CommonMapToRelational No Database Table name specified for class "+classname,null);
    }

    // getObjects and getObjectNamesWithProps use this TableProperties to build their SQL for the
    // class's table.
    TableProperties table1 = new TableProperties(null, tablename);
    tableProps.put(classnameshort, table1);
  }

  /**
   * Deletes a map from the server persistence store
   * @param mapname	The map key
   * @throws NmsStorageException
   * @throws UserTransactionException
   */
  public void deleteMap(String mapname) throws NmsStorageException, UserTransactionException
  {
    // A key without a tab is a map whose owner is "NULL"; with a tab, the part before the first
    // tab is the map and the rest is the owner. Example: "m1\tu1" deletes rows whose mapName is m1
    // and ownerName is u1.
    if(mapname == null) return;
    String mapstr = mapname;
    String ownerstr= "NULL";
    int index = mapname.indexOf("\t");
    if(index != -1)
    {
      mapstr = mapname.substring(0, index);
      ownerstr = mapname.substring(index+1);
    }
    // Each delete fetches its pooled statement and gives it back in a finally block, so a failing
    // statement is still returned and ps is cleared before the next fetch. If the wrapper holds no
    // underlying statement, that delete is skipped without error.
    PreparedStatementWrapper ps=null;
    try
    {
      ps = relapi.fetchPreparedStatement( psIDForDeleteFromMapSymbol );
      try
      {
        PreparedStatement preparedStatementForDeleteFromMapSymbol = ps.getPreparedStatement();
        if (preparedStatementForDeleteFromMapSymbol != null)
        {
          preparedStatementForDeleteFromMapSymbol.setString(1,mapstr);
          preparedStatementForDeleteFromMapSymbol.setString(2,ownerstr);
          relapi.executeTheStatement(preparedStatementForDeleteFromMapSymbol);
        }
      }
      finally
      {
        relapi.returnPreparedStatement( ps );
        ps = null;
      }
      ps = relapi.fetchPreparedStatement( psIDForDeleteFromMapLink );
      try
      {
        PreparedStatement preparedStatementForDeleteFromMapLink = ps.getPreparedStatement();
        if (preparedStatementForDeleteFromMapLink != null)
        {
          preparedStatementForDeleteFromMapLink.setString(1,mapstr);
          preparedStatementForDeleteFromMapLink.setString(2,ownerstr);
          relapi.executeTheStatement(preparedStatementForDeleteFromMapLink);
        }
      }
      finally
      {
        relapi.returnPreparedStatement( ps );
        ps = null;
      }
      ps = relapi.fetchPreparedStatement( psIDForDeleteFromMapGroup );
      try
      {
        PreparedStatement preparedStatementForDeleteFromMapGroup = ps.getPreparedStatement();
        if (preparedStatementForDeleteFromMapGroup != null)
        {
          preparedStatementForDeleteFromMapGroup.setString(1,mapstr);
          preparedStatementForDeleteFromMapGroup.setString(2,ownerstr);
          relapi.executeTheStatement(preparedStatementForDeleteFromMapGroup);
        }
      }
      finally
      {
        relapi.returnPreparedStatement( ps );
        ps = null;
      }
      ps = relapi.fetchPreparedStatement( psIDForDeleteFromMapContainer );
      try
      {
        PreparedStatement preparedStatementForDeleteFromMapContainer = ps.getPreparedStatement();
        if (preparedStatementForDeleteFromMapContainer != null)
        {
          preparedStatementForDeleteFromMapContainer.setString(1,mapstr);
          preparedStatementForDeleteFromMapContainer.setString(2,ownerstr);
          relapi.executeTheStatement(preparedStatementForDeleteFromMapContainer);
        }
      }
      finally
      {
        relapi.returnPreparedStatement( ps );
        ps = null;
      }
      ps = relapi.fetchPreparedStatement( psIDForDeleteFromMapUserProps );
      try
      {
        PreparedStatement preparedStatementForDeleteFromMapUserProps = ps.getPreparedStatement();
        if (preparedStatementForDeleteFromMapUserProps != null)
        {
          preparedStatementForDeleteFromMapUserProps.setString(1,mapstr);
          preparedStatementForDeleteFromMapUserProps.setString(2,ownerstr);
          relapi.executeTheStatement(preparedStatementForDeleteFromMapUserProps);
        }
      }
      finally
      {
        relapi.returnPreparedStatement( ps );
        ps = null;
      }
      // The DBMAP delete binds "%\t" plus the map part only, without the owner: for "m1\tu1" the
      // pattern is "%\tm1", so every key ending in a tab and m1 is removed.
      String mapstring="%\t";
      mapstr = mapstring.concat(mapstr);
      //new string appended to delete DBMAP entries also
      ps = relapi.fetchPreparedStatement( psIDForDeleteFromDBMap );
      try
      {
        PreparedStatement preparedStatementForDeleteFromDBMap = ps.getPreparedStatement();
        if (preparedStatementForDeleteFromDBMap != null)
        {
          preparedStatementForDeleteFromDBMap.setString(1,mapstr);
          relapi.executeTheStatement(preparedStatementForDeleteFromDBMap);
        }
      }
      finally
      {
        relapi.returnPreparedStatement( ps );
        ps = null;
      }
    }
    catch(SQLException sqle)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception deleting map-")+mapname+" ", sqle);
      throw new NmsStorageException("Exception deleting map-"+mapname,sqle);
    }
    catch( TransactionException te )
    {
      throw new UserTransactionException(te.getMessage(), te);
    }
    return;
  }


  /**
   * Returns the names of all the maps
   * @return names of all the maps. Whenever there is more than one owner for a map,
   *  each owner name will be seperated from the map name by a tab.
   *
   * @throws NmsStorageException
   * @throws UserTransactionException
   */

  public synchronized Vector getMapNames() throws NmsStorageException, UserTransactionException
  {
    // Reads the first column of every MapDB row into the list. An empty table gives an empty
    // vector, and so does a wrapper that holds no underlying statement, in which case no query
    // runs.
    Vector v=new Vector();
    PreparedStatementWrapper ps= null;
    try
    {
      ps=relapi.fetchPreparedStatement( psIDForGetMapNames);
    }
    catch( TransactionException te )
    {
      throw new UserTransactionException(te.getMessage(), te);
    }
    PreparedStatement preparedStatementForGetMapNames = ps.getPreparedStatement();
    if (preparedStatementForGetMapNames != null)
    {
      ResultSet rs = null;
      try
      {
        rs = relapi.executeQuery(preparedStatementForGetMapNames);
        String key="";
        if(rs!=null)
        {
          while(rs.next())
          {
            key = rs.getString(1);
            v.addElement(key);
          }
        }
      }
      catch(SQLException sqle)
      {
        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception getting names of map-")+sqle,sqle);
        throw new NmsStorageException("Exception getting names of map",sqle);
      }
      finally
      {
        try
        {
          if(rs!=null)
            rs.close();
          relapi.returnPreparedStatement( ps );
        }
        catch (Exception e)
        {
          // Ignore any exception
        }
      }
    }
    return v;
  }

  /**
   * Returns the names of all the custom maps
   * @return names of custom maps. Whenever there is more than one owner for a map,
   *  each owner name will be seperated from the map name by a tab.
   *
   * @throws NmsStorageException
   * @throws UserTransactionException
   */
  public synchronized Vector getCustomMapNames() throws NmsStorageException, UserTransactionException
  {
    // Same flow as getMapNames, but reads VALUESTRING from the CUSTOMMAPS table.
    Vector v=new Vector();
    PreparedStatementWrapper ps= null;
    try
    {
      ps=relapi.fetchPreparedStatement( psIDForGetCustomMapNames);
    }
    catch( TransactionException te )
    {
      throw new UserTransactionException(te.getMessage(), te);
    }
    PreparedStatement preparedStatementForGetCustomMapNames = ps.getPreparedStatement();
    if (preparedStatementForGetCustomMapNames != null)
    {
      ResultSet rs = null;
      try
      {
        rs = relapi.executeQuery(preparedStatementForGetCustomMapNames);
        String key="";
        if(rs!=null)
        {
          while(rs.next())
          {
            key=rs.getString(1);
            v.addElement(key);
          }
        }
      }
      catch(SQLException sqle)
      {
        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception getting names of custom maps-")+sqle,sqle);
        throw new NmsStorageException("Exception getting names of custom maps",sqle);
      }
      finally
      {
        try
        {
          if(rs!=null)
            rs.close();
          relapi.returnPreparedStatement( ps );
        }
        catch (Exception e) { }
      }
    }
    return v;
  }
  /**
   * Returns the names of all the default maps
   * @return names of the default maps. Whenever there is more than one owner for a map,
   *  each owner name will be seperated from the map name by a tab.
   *
   * @throws NmsStorageException
   * @throws UserTransactionException
   */
  public synchronized Vector getDefaultMapNames() throws NmsStorageException, UserTransactionException
  {
    // Same flow as getMapNames, but reads VALUESTRING from the DEFAULTMAPS table.
    Vector v=new Vector();
    PreparedStatementWrapper ps= null;
    try
    {
      ps=relapi.fetchPreparedStatement( psIDForGetDefaultMapNames);
    }
    catch( TransactionException te )
    {
      throw new UserTransactionException(te.getMessage(), te);
    }
    PreparedStatement preparedStatementForGetDefaultMapNames = ps.getPreparedStatement();
    if (preparedStatementForGetDefaultMapNames != null)
    {
      ResultSet rs = null;
      try
      {
        rs = relapi.executeQuery(preparedStatementForGetDefaultMapNames);
        String key="";
        if(rs!=null)
        {
          while(rs.next())
          {
            key=rs.getString(1);
            v.addElement(key);
          }
        }
      }
      catch(SQLException sqle)
      {
        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception getting names of default maps-")+sqle,sqle);
        throw new NmsStorageException("Exception getting names of default maps",sqle);
      }
      finally
      {
        try
        {
          if(rs!=null)
            rs.close();
          relapi.returnPreparedStatement( ps );
        }
        catch (Exception e) { }
      }
    }
    return v;
  }


  /**
   * Returns the keys of all the symbols in this map.
   * @param mapname	The map key
   * @return	The keys of all the symbols in the map
   * @throws NmsStorageException
   * @throws UserTransactionException
   */

  public synchronized Vector getSymbolNamesOfMap(String mapname) throws NmsStorageException,
      UserTransactionException
  {
    // A null map key gives null rather than an empty vector. The key is split as in deleteMap,
    // then four pooled queries run in the order MapSymbol, MapContainer, MapLink, MapGroup, and
    // their keys are appended to one vector in that order.
    if(mapname == null) return null;
    String mapstr = mapname;
    String ownerstr= "NULL";
    int index = mapname.indexOf("\t");

    if(index != -1)
    {
      mapstr = mapname.substring(0, index);
      ownerstr = mapname.substring(index+1);
    }
    Vector v = new Vector();

    PreparedStatementWrapper ps= null;
    try
    {
      ps=relapi.fetchPreparedStatement( psIDForGetSymbolsOfMap);
    }
    catch( TransactionException te )
    {
      throw new UserTransactionException(te.getMessage(), te);
    }
    PreparedStatement preparedStatementForGetSymbolsOfMap = ps.getPreparedStatement();
    if (preparedStatementForGetSymbolsOfMap != null)
    {
      ResultSet rs = null;
      try
      {
        // The map name goes to placeholder 1 and the owner to placeholder 2, matching the WHERE
        // clause registered in the constructor.
        preparedStatementForGetSymbolsOfMap.setString(1, mapstr);
        preparedStatementForGetSymbolsOfMap.setString(2, ownerstr);
        rs = relapi.executeQuery(preparedStatementForGetSymbolsOfMap);
        if(rs!=null)
        {
          // Keys come back as name, map and owner joined by tabs, with any column equal to "NULL"
          // left out; see getKeyVectorFromResultSet.
          Vector v1 = getKeyVectorFromResultSet(rs);
          v.addAll(v1);
        }
      }
      catch(SQLException sqle)
      {
        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception getting symbols of map-") + mapname+" "+sqle,sqle);
        throw new NmsStorageException("Exception getting symbols of map-"+mapname,sqle);
      }
      finally
      {
        try
        {
          if(rs!=null)
            rs.close();
          relapi.returnPreparedStatement( ps );
        }
        catch (Exception e) { }
      }
    }
    else
    {
      // When the wrapper holds no statement, it is still returned to the pool before the next
      // query reuses ps.
      try
      {
        relapi.returnPreparedStatement( ps );
      }
      catch (Exception e) { }
    }

    //get the containers of map
    try
    {
      // The ps variable is reused for each of the four queries; each block returns the wrapper
      // before the next fetch.
      ps=relapi.fetchPreparedStatement( psIDForGetContainersOfMap);
    }
    catch( TransactionException te )
    {
      throw new UserTransactionException(te.getMessage(), te);
    }
    PreparedStatement preparedStatementForGetContainersOfMap = ps.getPreparedStatement();
    if (preparedStatementForGetContainersOfMap != null)
    {
      ResultSet rs = null;
      try
      {
        preparedStatementForGetContainersOfMap.setString(1, mapstr);
        preparedStatementForGetContainersOfMap.setString(2, ownerstr);
        rs = relapi.executeQuery(preparedStatementForGetContainersOfMap);
        if(rs!=null)
        {
          Vector v1 = getKeyVectorFromResultSet(rs);
          v.addAll(v1);
        }
      }
      catch(SQLException sqle)
      {
        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception getting containers of map-") + mapname+" "+sqle,sqle);
        throw new NmsStorageException("Exception getting containers of map-"+mapname,sqle);
      }
      finally
      {
        try
        {
          if(rs!=null)
            rs.close();
          relapi.returnPreparedStatement( ps );
        }
        catch (Exception e) { }
      }
    }
    else
    {
      try
      {
        relapi.returnPreparedStatement( ps );
      }
      catch (Exception e) { }
    }



    //get the links of map
    try
    {
      ps=relapi.fetchPreparedStatement( psIDForGetLinksOfMap);
    }
    catch( TransactionException te )
    {
      throw new UserTransactionException(te.getMessage(), te);
    }
    PreparedStatement preparedStatementForGetLinksOfMap = ps.getPreparedStatement();
    if (preparedStatementForGetLinksOfMap != null)
    {
      ResultSet rs = null;
      try
      {
        preparedStatementForGetLinksOfMap.setString(1, mapstr);
        preparedStatementForGetLinksOfMap.setString(2, ownerstr);
        rs = relapi.executeQuery(preparedStatementForGetLinksOfMap);
        if(rs!=null)
        {
          Vector v1 = getKeyVectorFromResultSet(rs);
          v.addAll(v1);
        }
      }
      catch(SQLException sqle)
      {
        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception getting links of  map-") + mapname+" "+sqle,sqle);
        throw new NmsStorageException("Exception getting links of map-"+mapname,sqle);
      }
      finally
      {
        try
        {
          if(rs!=null)
            rs.close();
          relapi.returnPreparedStatement( ps );
        }
        catch (Exception e) { }
      }
    }
    else
    {
      try
      {
        relapi.returnPreparedStatement( ps );
      }
      catch (Exception e) { }
    }






    //get the groups of map
    try
    {
      ps=relapi.fetchPreparedStatement( psIDForGetGroupsOfMap);
    }
    catch( TransactionException te )
    {
      throw new UserTransactionException(te.getMessage(), te);
    }
    PreparedStatement preparedStatementForGetGroupsOfMap = ps.getPreparedStatement();
    if (preparedStatementForGetGroupsOfMap != null)
    {
      ResultSet rs = null;
      try
      {
        preparedStatementForGetGroupsOfMap.setString(1, mapstr);
        preparedStatementForGetGroupsOfMap.setString(2, ownerstr);
        rs = relapi.executeQuery(preparedStatementForGetGroupsOfMap);
        if(rs!=null)
        {
          Vector v1 = getKeyVectorFromResultSet(rs);
          v.addAll(v1);
        }
      }
      catch(SQLException sqle)
      {
        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception getting groups of map-") + mapname+" "+sqle,sqle);
        throw new NmsStorageException("Exception getting groups of map-"+mapname,sqle);
      }
      finally
      {
        try
        {
          if(rs!=null)
            rs.close();
          relapi.returnPreparedStatement( ps );
        }
        catch (Exception e) { }
      }
    }
    else
    {
      try
      {
        relapi.returnPreparedStatement( ps );
      }
      catch (Exception e) { }
    }
    return v;
  }

  /**
   * Resolves the handler by simple class name and lets it insert the row. Every type other than
   * MapSymbol also has its tab-converted key cached in objectType and written to ObjectTypes,
   * which is how getObject later finds its class. A null converted key stops the method after the
   * insert.
   */
  public void addObject(Object obj) throws NmsStorageException, UserTransactionException
  {
    String classname = obj.getClass().getName();
    classname = classname.substring(classname.lastIndexOf(".")+1);
    RelationalObject relobj = (RelationalObject)relobjects.get(classname);
    if(relobj == null)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Add Object error in CommonMapToRelational: Unknown object type:")+classname, null);
      throw new NmsStorageException("Add Object error in CommonMapToRelational: Unknown object type:"+classname, null);
    }
    relobj.addObject((DBInterface)obj);
    if(!classname.equals("MapSymbol"))
    {
      String objkey = RelationalUtil.convertKeyTabs( ((DBInterface)obj).getKey());
      if(objkey==null) return;
      objectType.put(objkey, classname);
      storeKey(objkey, classname);
    }
  }

  /**
   * Only the type's own table is updated; the objectType cache and the ObjectTypes record are not
   * touched here.
   */
  public void updateObject(Object obj) throws NmsStorageException, UserTransactionException
  {
    String classname = obj.getClass().getName();
    classname = classname.substring(classname.lastIndexOf(".")+1);
    RelationalObject relobj = (RelationalObject)relobjects.get(classname);
    if(relobj == null)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Update Object error in CommonMapToRelational: Unknown object type:")+classname, null);
      throw new NmsStorageException("Update Object error in CommonMapToRelational: Unknown object type:"+classname, null);
    }
    relobj.updateObject((DBInterface)obj);
  }

  /**
   * Mirrors addObject: the row is deleted first, then for non-symbol types the key is dropped from
   * the cache and from ObjectTypes through deleteKey.
   */
  public void deleteObject(Object obj) throws NmsStorageException, UserTransactionException
  {
    String classname = obj.getClass().getName();
    classname = classname.substring(classname.lastIndexOf(".")+1);
    RelationalObject relobj = (RelationalObject)relobjects.get(classname);
    if(relobj == null)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Delete Object error in CommonMapToRelational: Unknown object type:")+classname, null);
      throw new NmsStorageException("Delete Object error in CommonMapToRelational: Unknown object type:"+classname, null);
    }
    relobj.deleteObject( (DBInterface)obj);

    //now delete the key
    if(!classname.equals("MapSymbol"))
    {
      String objkey = RelationalUtil.convertKeyTabs( ((DBInterface)obj).getKey());
      if(objkey==null) return;
      objectType.remove(objkey);
      deleteKey(objkey);
    }

  }

  /**
   * The type lookup strips a trailing "NULL" owner token before converting tabs (see
   * getWithoutNull). ManagedMapObject and MapDB keys go to getSearchKeys as given; other types are
   * padded to three tokens first. Example: "s1\tm1" has no cache entry, so it is read as a
   * MapSymbol with search keys built from "s1\tm1\tNULL".
   */
  public Object getObject(String name) throws NmsStorageException, UserTransactionException
  {
    String nameForGet = getWithoutNull (name);
    String classname = (String)objectType.get(RelationalUtil.convertKeyTabs(nameForGet));
    if(classname == null) //that means it is a map symbol.. there is no other way out!!
      classname = "MapSymbol";
    String[] args = null;

    if(classname.equals("ManagedMapObject") || classname.equals("MapDB"))
      args = RelationalUtil.getSearchKeys(name);
    else
      args = RelationalUtil.getSearchKeys( getWithThirdToken (name) );

    // getWithThirdToken returns null for fewer than two or more than three tokens, and null search
    // keys make this method return null.
    if(args == null) return null;

    String fullclassname = (String)fullClassNames.get(classname);

    try
    {
      RelationalObject relobj = (RelationalObject)relobjects.get(classname);
      if(relobj == null)
      {
        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Get Object error in CommonMapToRelational: Unknown object type:")+classname, null);
        throw new NmsStorageException("Get Object error in CommonMapToRelational: Unknown object type:"+classname, null);
      }
      // A fresh instance of the registered full class name is passed with the search keys to the
      // RelationalObject, and its result is returned.
      DBInterface obj = (DBInterface)Class.forName(fullclassname).newInstance();
      return relobj.getObject(obj, args);
    }
    catch ( NmsStorageException nse )
    {
      throw nse;
    }
    catch ( UserTransactionException ute )
    {
      throw ute;
    }
    catch(Exception ex)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("CommonMapToRelational getObject exception") + ex, ex);
      throw new NmsStorageException("CommonMapToRelational getObject exception" + ex, ex);
    }
  }

  /**
   * A utility method that takes a key as parameter and checks that has two or three tokens.
   * If the key has three tokens, it returns the same key.
   * If there are only tow tokens than the third token is set to "NULL" and the resulting
   * key is returned. If the key has tokens lesser than two or tokens greater than three
   * then a null is returned.
   */
  private String getWithThirdToken (String value)
  {
    // StringTokenizer skips empty tokens, so consecutive tabs count as one separator. Examples:
    // "s1\tm1" becomes "s1\tm1\tNULL", "s1\tm1\tu1" is returned as is, and "s1" gives null.
    StringTokenizer stok = new StringTokenizer (value, "\t");
    int tokens = stok.countTokens();
    if ( (tokens > 3) || (tokens < 2) ) return null;
    if (tokens == 3) return value;
    return ((value + "\t" + "NULL"));
  }

  /**
   * The put method of the Hashtable class that is being used here doesn't work well with the
   * null values. So if the key obtains a null value by storing only two tokens as against three
   * then the key needs to be modified and the third token should really be "NULL" instead of
   * null.
   * Here we have to get the key without the null.
   */
  private String getWithoutNull (String name)
  {
    // Only the last token is checked: "s1\tm1\tNULL" becomes "s1\tm1", while "m1\tu1" and a key
    // without any tab are returned unchanged.
    int index = name.lastIndexOf ("\t");
    if (index == -1) return name;
    if ( name.substring (index+1).equals("NULL") )
    {
      return (name.substring(0,index));
    }
    return name;
  }

  public void updateSpecial(Object obj) throws Exception
  {
    //not known yet how to implement
  }

  public boolean canYouDoThisFilteringFast(Properties prop)
  {
    return true;
  }

  /**
   * Searches the four map tables and the user-property table. If every requested property is a
   * column of a table, only that table is queried. If none is, the user-property table is queried
   * instead, but only on the first such table, so its names are added once. If some are, the table
   * result is intersected with the user-property result. Names from all tables are appended, so
   * the same name can appear more than once.
   */
  public Vector getObjectNamesWithProps(Properties prop) throws NmsStorageException, UserTransactionException
  {
    // A null filter gives null. An empty filter gets name=* put into the caller's own Properties
    // object, so the caller sees that entry afterwards.
    if ( prop == null ) return null;
    if ( prop.size() == 0 )
    {
      prop.put ("name", "*");
    }
    Vector propVect = new Vector();
    Enumeration e = prop.keys();
    while( e.hasMoreElements() )
    {
      propVect.addElement( (String) e.nextElement() );
    }
    if(utab1 == null)
    {
      utab1 = new CommonUserTableProperties(userPropTableName);
      utab1.setRelAPI(relapi);
    }
    String[] tables = {"MapSymbol","MapContainer","MapGroup","MapLink"};
    Vector resultVect = null;
    Vector returnVect = new Vector();
    boolean calculateThisTurn = true;
    for ( int i = 0 ; i < tables.length ; i++ )
    {
      // Cloned on each round because retainAll below shrinks the copy to the properties this table
      // holds.
      Vector copyVect = (Vector) propVect.clone();
      TableProperties tab = (TableProperties) tableProps.get(tables[i]);
      Vector columns  = getColumnNamesForTable ( tables[i] );
      if ( columns != null )
      {
        if( columns.containsAll ( copyVect ) )
        {
          resultVect = tab.getObjectNamesWithProps(prop, relapi);
        }
        else
        {
          // retainAll reports a change whenever containsAll was false, since at least one
          // requested property was not a column and was removed.
          if( copyVect.retainAll( columns ) )
          {
            if( copyVect.size() == 0 )
            {
              if( calculateThisTurn )
              {
                resultVect = utab1.getObjectNamesWithProps(prop);
                calculateThisTurn=false;
              }
            }
            else
            {
              Vector v1 = tab.getObjectNamesWithProps(prop, relapi);
              Vector v2 = utab1.getObjectNamesWithProps(prop);
              resultVect = RelationalUtil.getIntersectionOfTwoVectors(v1, v2);
            }
          }
        }
        if(resultVect != null)
        {
          returnVect.addAll(resultVect);
          resultVect = null;
        }
      }
    }
    return returnVect;
  }

  private Vector getColumnNamesForTable( String table )
  {
    // Turns the table's column aliases back into property names with getAntiAlias, so they can be
    // compared directly with the filter's keys.
    Vector columns  = new Vector();
    Vector aliasVec = RelationalUtil.getColumnNamesOfTable (table);
    Enumeration en = aliasVec.elements();
    while( en.hasMoreElements() )
    {
      String alias = (String) en.nextElement();
      String propname = RelationalUtil.getAntiAlias (alias);
      columns.addElement ( propname );
    }
    return columns;
  }

  /**
   * Passes classname straight to objectType. Transaction failures are dropped, so the constructor
   * continues with whatever was loaded, while NmsStorageException still propagates.
   */
  private void fillObjectTypesFromDatabase (String classname) throws NmsStorageException
  {
    try
    {
      objectType.fillObjectTypesFromDatabase (classname,relapi);
    }
    catch ( UserTransactionException e )
    {
    }
  }
  private void storeKey(String objkey,String classnam ) throws UserTransactionException
  {
    // Only a failure to fetch the pooled statement surfaces, as UserTransactionException. Errors
    // while writing the key are discarded, and the statement goes back to the pool in every case.
    PreparedStatementWrapper ps= null;
    try
    {
      ps=relapi.fetchPreparedStatement( psIDForAddKey );
    }
    catch( TransactionException te )
    {
      throw new UserTransactionException(te.getMessage(), te);
    }
    try
    {
      PreparedStatement preparedStatementForAddKey = ps.getPreparedStatement();
      objectType.storeKey(objkey,classnam,preparedStatementForAddKey,relapi);
    }
    catch (Exception e)
    {
    }
    finally
    {
      relapi.returnPreparedStatement( ps );
    }
  }

  private void deleteKey(String objkey) throws UserTransactionException
  {
    // Same pattern as storeKey: a fetch failure propagates, a failure while deleting the key is
    // discarded, and the statement is always returned.
    PreparedStatementWrapper ps= null;
    try
    {
      ps=relapi.fetchPreparedStatement( psIDForDeleteKey );
    }
    catch( TransactionException te )
    {
      throw new UserTransactionException(te.getMessage(), te);
    }
    try
    {
      PreparedStatement preparedStatementForDeleteKey = ps.getPreparedStatement();
      objectType.deleteKey(objkey,preparedStatementForDeleteKey,relapi);
    }
    catch (Exception e)
    {
    }
    finally
    {
      relapi.returnPreparedStatement( ps );
    }
  }

  public Vector getObjects(Properties match) throws NmsStorageException, UserTransactionException
  {
    // Filters only MapSymbol rows; other types need the overload that takes a class name.
    return getObjects("MapSymbol", match); // NOI18N
  }

  private static Integer syncInt = new Integer(0);

  public Vector getObjects(String classname, Properties match) throws NmsStorageException, UserTransactionException
  {
    // A null class name, a simple name that initForClass did not register, or a null SQL string
    // from TableProperties each give null instead of an empty vector.
    if(classname==null) return null;
    String fullclassname = (String)fullClassNames.get(classname);
    TableProperties tab = (TableProperties)tableProps.get(classname);
    if(fullclassname == null || tab==null)
      return null;

    String sqlstr = tab.getSQLStringForAllProperties(match);
    if(sqlstr == null) return null;
    Vector v = new Vector();
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      // Using a static object instead of 'this' object. So that this
      // synchronization works for more than one instance of this class

      synchronized(syncInt)
      {
        stmt = relapi.query(sqlstr, true);
        if(stmt!=null)
          rs = stmt.getResultSet();
        if(rs!=null)
        {
          Properties p=null;
          // Column names are read from the metadata only once a first row exists; with no rows the
          // loop is skipped and an empty vector is returned.
          boolean nextRowExists = rs.next();
          Vector colNames = new Vector();
          Vector propNames = new Vector();
          int i=0;
          if(nextRowExists)
          {
            ResultSetMetaData rsmd = rs.getMetaData();
            int colcount = rsmd.getColumnCount();
            for (i=1;i<=colcount;i++)
            {
              String colname = rsmd.getColumnName(i);
              // getAntiAlias maps each column back to the property name used as the Properties
              // key.
              String propname = RelationalUtil.getAntiAlias(colname);
              colNames.addElement(colname);
              propNames.addElement(propname);
            }
          }
          while(nextRowExists)
          {
            try
            {
              p=new Properties();
              for ( i=0;i<colNames.size();i++)
              {
                String propval = rs.getString((String)colNames.elementAt(i));
                // Null columns, and the text "null" in any letter case, are left out, so those
                // properties are simply absent on the object.
                if( propval != null && !propval.equalsIgnoreCase("null"))
                  p.put(propNames.elementAt(i),propval);
              }
              DBInterface obj = (DBInterface)Class.forName(fullclassname).newInstance();
              // A ManagedMapObject gets objName through its setter before the remaining properties
              // are applied with setProperties.
              if(obj instanceof ManagedMapObject)
              {
                String name = p.getProperty("objName");
                ((ManagedMapObject)obj).setObjName(name);
              }
              obj.setProperties(p);
              v.addElement(obj);
            }
            catch(SQLException sqle1)
            {
              sqle1.printStackTrace();
              break;
            }
            nextRowExists = rs.next();
          }
        }
        return v;
      }
    }
    catch ( NmsStorageException nse )
    {
      throw nse;
    }
    catch ( UserTransactionException ute )
    {
      throw ute;
    }
    catch(Exception ex)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("CommonMapToRelational getObjects exception") + ex, ex);
      return null;
    }
    finally
    {
      try
      {
        if(rs!=null)
          rs.close();

        if(stmt!=null)
          stmt.close();
      }
      catch(Exception e)
      {
        // Ignore any exception
      }
    }
  }

  /**
   * Returns the children maps of the passed
   * map. This method returns only the immediate
   * children.
   * To get the entire children map hierarchy, use
   * this in a recursive manner.
   * @param mapName The key of the map for which we want the symbols list
   * @return The list of keys of all children maps.
   */
  public Vector getChildrenMaps (String mapName) throws NmsStorageException, UserTransactionException
  {
    // Splits the key at the first tab, with the rest as the owner, or "NULL" when there is no tab.
    // Children are MapDB rows whose parentMapKey equals the map part and whose ownerName equals
    // the owner. Each key is the name, followed by a tab and the owner unless the owner is "NULL":
    // "m1\tu1" yields keys like "c1\tu1", and "m1" yields plain "c1".
    String mapstr = mapName;
    String ownerstr = "NULL";
    int index = mapName.indexOf("\t");
    if(index != -1)
    {
      mapstr = mapName.substring(0, index);
      ownerstr = mapName.substring(index+1,mapName.length());
    }
    Vector v = new Vector();
    PreparedStatementWrapper ps=null;
    try
    {
      ps=relapi.fetchPreparedStatement( psIDForGetChildMapNames);
    }
    catch( TransactionException te )
    {
      throw new UserTransactionException(te.getMessage(), te);
    }
    PreparedStatement preparedStatementForGetChildMapNames = ps.getPreparedStatement();
    if (preparedStatementForGetChildMapNames != null)
    {
      ResultSet rs = null;
      try
      {
        preparedStatementForGetChildMapNames.setString(1, mapstr);
        preparedStatementForGetChildMapNames.setString(2,ownerstr);
        rs = relapi.executeQuery(preparedStatementForGetChildMapNames);
        if(rs!=null)
        {
          v = getKeyVectorFromResultSet(rs);
        }
      }
      catch(SQLException sqle)
      {
        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception getting names of child maps-")+sqle,sqle);
        throw new NmsStorageException("Exception getting names of child maps",sqle);
      }
      finally
      {
        try
        {
          if(rs!=null)
            rs.close();
          relapi.returnPreparedStatement( ps );
        }
        catch (Exception e) { }
      }
    }
    return v;
  }
  private Vector getKeyVectorFromResultSet(ResultSet rs) throws SQLException
  {
    // Starts a new vector and delegates to the two-argument form, logging and rethrowing any SQL
    // error.
    Vector v = new Vector();
    try
    {
      return getKeyVectorFromResultSet (v,rs);
    }
    catch (SQLException ee)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception in getKeyVectorFromResultSet method of CommonMapToRelational : "), ee);
      throw ee;
    }
  }
  /**
   * Builds one key per row from column 1, followed by each later column prefixed with a tab unless
   * its value is "NULL". Example: the row (s1, m1, NULL) gives "s1\tm1", and (s1, m1, u1) gives
   * "s1\tm1\tu1". A null v is replaced by a new vector; otherwise rows are appended to v.
   */
  private Vector getKeyVectorFromResultSet(Vector v, ResultSet rs) throws SQLException
  {
    if(v == null) v = new Vector();

    try
    {
      ResultSetMetaData rsmd = rs.getMetaData();
      int colcount = rsmd.getColumnCount();
      String key="";
      while(rs.next())
      {
        key = rs.getString(1);
        for(int i=2; i<=colcount; i++)
        {
          if (! rs.getString(i).equals("NULL"))
          {
            key = key + "\t" + rs.getString(i);
          }
        }
        v.addElement(key);
      }
      return v;
    }
    catch (SQLException ee)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception in getKeyVectorFromResultSet method of CommonMapToRelational : "), ee);
      throw ee;
    }
  }
  /**
   * Deletes the key parsed
   * returns the set of map in which the object existed.
   * Throws an exception if the object is used.
   **/
  public Vector deleteObject ( XMLNode node ) throws NmsException
  {
    // A null node gives null; otherwise the bulk helper deletes the object and its list of maps is
    // returned.
    if(node == null)
      return null;
    return bulkOprns.deleteObject (node);

  }

  /**
   * Return the symbols of the passed map along with
   * its properties
   * @param mapName The key of the map for which we want the symbols list
   * @return The vector of properties of the symbols(objects)
   */
  public Vector getAllSymbols ( String mapName ) throws NmsStorageException, UserTransactionException
  {
    // For the database names listed below, loads the map's user properties once, then runs one
    // outer-join query per table in the order MapSymbol, MapContainer, MapLink, MapGroup, adding
    // ManagedObject type, status and managed and Network discover to each row. Any other database,
    // or a failure that is not SQL, storage or transaction related, falls back to
    // getTheSymbolPropsInNormalWay, which loads each object by key.
    PreparedStatement psForSymbol = null;
    PreparedStatement psForLink = null;
    PreparedStatement psForContainer = null;
    PreparedStatement psForGroup = null;

    // mapKey keeps the whole key for the fallback, while mapName is rebound to the map part only
    // and ownerName to the rest, or "NULL" when there is no tab.
    String mapKey = mapName;
    String ownerName = "NULL";
    int index = mapKey.indexOf("\t");

    if(index != -1)
    {
      mapName = mapKey.substring(0, index);
      ownerName = mapKey.substring(index+1);
    }
    Vector v = new Vector(10);
    Connection con = null;
    try
    {
      con = relapi.getConnection();
    }
    catch( TransactionException te )
    {
      throw new UserTransactionException(te.getMessage(), te);
    }

    try
    {
      String databaseName = PureServerUtils.getDatabaseName();
      if (!(databaseName.equals("ORACLE") || databaseName.equals("MYSQL") || databaseName.equals("SOLID") || databaseName.equals("SYBASE") || databaseName.equals("MSSQL") || databaseName.equals("HYPERSONICSQL") || databaseName.equals("TIMESTEN")||databaseName.equals("INFORMIX") || databaseName.equals("POSTGRESQL")))
      {
        return getTheSymbolPropsInNormalWay (mapKey);
      }
      else
      {
        // User properties are loaded first so that each row's Properties can start from them; see
        // getPropsForMap.
        Hashtable userprops = executeUserString (mapName,ownerName, con);

        if ( psForSymbol == null )
        {
          // getQueryString has a branch for every database name accepted above, so sqlStat is not
          // null on this path.
          String sqlStat = getQueryString("MapSymbol", databaseName);
          // These statements come from relapi.getPreparedStatement, not from the pool, so they are
          // closed in the finally block instead of being returned.
          psForSymbol = relapi.getPreparedStatement(sqlStat);
          psForSymbol.setString(1, mapName);
          psForSymbol.setString(2, ownerName);
          String className = (String)fullClassNames.get("MapSymbol");
          v = getPropsForMap(v, userprops, psForSymbol, className, mapName );
        }
        if ( psForContainer == null )
        {
          String sqlStat = getQueryString("MapContainer", databaseName);
          psForContainer = relapi.getPreparedStatement(sqlStat);
          psForContainer.setString(1, mapName);
          psForContainer.setString(2, ownerName);
          String className = (String)fullClassNames.get("MapContainer");
          v = getPropsForMap(v, userprops, psForContainer, className, mapName);
        }
        if ( psForLink == null )
        {
          String sqlStat = getQueryString("MapLink", databaseName);
          psForLink = relapi.getPreparedStatement(sqlStat);
          psForLink.setString(1, mapName);
          psForLink.setString(2, ownerName);
          String className = (String)fullClassNames.get("MapLink");
          v = getPropsForMap(v, userprops, psForLink, className, mapName);
        }
        if ( psForGroup == null )
        {
          String sqlStat = getQueryString("MapGroup", databaseName);
          psForGroup = relapi.getPreparedStatement(sqlStat);
          psForGroup.setString(1, mapName);
          psForGroup.setString(2, ownerName);
          String className = (String)fullClassNames.get("MapGroup");
          v = getPropsForMap(v, userprops, psForGroup, className, mapName);
        }
        return v;
      }
    } // try
    catch (SQLException  sqle )
    {
      throw new NmsStorageException ( sqle.getMessage(), sqle );
    }
    catch ( NmsStorageException nmse )
    {
      throw nmse;
    }
    catch (UserTransactionException ute  )
    {
      throw ute;
    }

    catch (Exception  e )
    {
      try
      {
        return getTheSymbolPropsInNormalWay (mapKey);
      }
      catch ( NmsStorageException nmse )
      {
        throw nmse;
      }
      catch ( UserTransactionException ute)
      {
        throw ute;
      }
    }
    finally
    {
      try
      {
        if(psForSymbol != null )
          psForSymbol.close();
        if(psForLink != null )
          psForLink.close();
        if ( psForContainer != null )
          psForContainer.close();
        if ( psForGroup != null )
          psForGroup.close();
      }
      catch (Exception e)
      {
      }
    }
  }


  /**
   * Runs pr and turns each row into a Properties that is appended to v, which is also returned. A
   * row starts from the user properties stored under column 1 plus a tab plus mapName, or from an
   * empty set; that object is modified in place, not copied. Non-null table columns are then put
   * under their property names, so a column value replaces a user property of the same name.
   */
  private Vector getPropsForMap(  Vector v, Hashtable userprops, PreparedStatement pr,
      String className, String mapName ) throws NmsStorageException, UserTransactionException
  {
    ResultSet rs = null;
    try
    {
      String propname = "";
      int colcount = 0;
      rs = relapi.executeQuery(pr);
      ResultSetMetaData rsmd = rs.getMetaData();
      colcount = rsmd.getColumnCount();
      Vector colNames = new Vector();
      for (int i=1;i<=colcount;i++)
      {
        colNames.addElement(rsmd.getColumnName(i));
      }
      while(rs.next())
      {
        String objName = null;

        objName = rs.getString(1) + "\t" + mapName;
        Properties p = (Properties) userprops.get(objName);
        if( p == null )
        {
          p = new Properties();
        }
        for ( int i = 0; i < colcount; i++ )
        {
          propname =(String)colNames.elementAt(i);
          String propval = rs.getString(propname);
          if (propval != null)
            p.put(RelationalUtil.getAntiAlias(propname), propval);
        }
        p.put("className", className); // NOI18N
        // Any class name containing MapGroup also gets isMapGroup=true, matching what
        // getPropertiesOfObject sets on the slow path.
        if ( className.indexOf("MapGroup") != -1 )
        {
          p.put( "isMapGroup", "true"); // NOI18N
        }

        v.addElement(p);
      }
    }
    catch ( NmsStorageException nse )
    {
      throw nse;
    }
    catch ( UserTransactionException ute )
    {
      throw ute;
    }
    catch ( Exception e )
    {
      String mesg = "Exception in getting symbols for map " + mapName;
      throw new NmsStorageException ( e.getMessage() + mesg, e );
    }
    finally
    {
      try
      {
        if(rs!=null)
          rs.close();
      }
      catch (Exception e)
      {
        // Ignore any exception
      }
    }
    return v;
  }
  /**
   * Reads the MAPUSERPROPS rows for one map and owner and groups them by column 1: the result maps
   * each object name to a Properties holding column 4 as the name and column 5 as the value. Rows
   * with a null property name are skipped, and a null value becomes the empty string. The
   * statement comes from relapi, not the pool, and is closed before returning.
   */
  public Hashtable executeUserString ( String mapName, String ownerName, Connection con ) throws NmsStorageException, UserTransactionException
  {
    PreparedStatement psForUserProps = null;
    ResultSet rs = null;
    String objName = "";
    String propname = "";
    String propval= "";
    String mapnm = "";
    String ownern = "";
    Hashtable ht = new Hashtable();
    try
    {
      if( psForUserProps == null )
      {
        String sqlStat1 = "select * from MAPUSERPROPS where " + RelationalUtil.getAlias("mapName") + "= ? and " + RelationalUtil.getAlias("ownerName") + "= ?";
        psForUserProps = relapi.getPreparedStatement(sqlStat1);
      }
      psForUserProps.setString( 1,mapName);
      psForUserProps.setString( 2, ownerName);
      rs = relapi.executeQuery(psForUserProps);
      while( rs.next() )
      {
        objName = rs.getString(1);
        mapnm = rs.getString(2);
        ownern = rs.getString(3);
        propname = rs.getString(4);
        propval = rs.getString(5);
        if( propname == null )
          continue;
        if( propval ==null )
          propval="";
        Properties props = (Properties)ht.get(objName);
        if( props !=null )
        {
          props = (Properties)ht.get(objName);
          props.put( propname, propval );
        }
        else
        {
          props = new Properties();
          props.put(propname, propval);
          ht.put(objName, props);
        }
      } // endof while
    }
    catch(SQLException e)
    {
      String mesg = "Exception in getting User properties for map " + mapName;
      throw new NmsStorageException ( e.getMessage() + mesg, e );

    }
    finally
    {
      try
      {
        if( psForUserProps != null )
          psForUserProps.close();
        if( rs != null )
          rs.close();

      }
      catch ( Exception e )
      {
        // Don't do anything
      }
    } // finally //
    return ht;
  }


  /**
   * The slow path lists the map's keys with getSymbolNamesOfMap and loads each one through
   * getObject, skipping keys whose object is not found; every object costs its own query, unlike
   * the joined queries of getAllSymbols.
   */
  private Vector getTheSymbolPropsInNormalWay ( String mapName ) throws NmsStorageException,
      UserTransactionException
  {
    Vector propvect = new Vector();
    int mapvectsize = 0;
    Vector mapvect = getSymbolNamesOfMap(mapName);
    if(mapvect!=null)
      mapvectsize = mapvect.size();

    for(int k=0; k<mapvectsize; k++)
    {
      String onesymb = (String)mapvect.elementAt(k);
      Properties prop = getPropertiesOfObject(onesymb);
      if(prop==null) continue;
      propvect.addElement(prop);
    }
    return propvect;
  }
  /**
   * The first matching instanceof branch decides which getProperties is called. A MapGroup also
   * gets isMapGroup=true, and the result gets the object's full class name under className.
   */
  private Properties getPropertiesOfObject( String key ) throws NmsStorageException, UserTransactionException
  {
    // name should be in mapName<delimiter>ownerName format
    Object obj = getObject(key);
    Properties p  = null;

    if(obj == null) return p;

    if(obj instanceof MapGroup)
    {
      p = ((MapGroup)obj).getProperties();
      p.put("isMapGroup","true");
    }
    else if(obj instanceof MapLink)
      p = ((MapLink)obj).getProperties();
    else if(obj instanceof MapContainer)
      p = ((MapContainer)obj).getProperties();
    else if(obj instanceof MapSymbol)
      p = ((MapSymbol)obj).getProperties();
    else if(obj instanceof MapDB)
      p = ((MapDB)obj).getProperties();
    else if(obj instanceof ManagedMapObject)
      p = ((ManagedMapObject)obj).getProperties();

    p.put("className",obj.getClass().getName());

    return p;

  }

  /**
   * Builds the same outer-join query in three SQL forms: the (+) marker for ORACLE and TIMESTEN
   * (the latter matched ignoring case), LEFT JOIN for MYSQL, SOLID, HYPERSONICSQL, INFORMIX and
   * POSTGRESQL, and =* for MSSQL and SYBASE. Any other name gives null. Map table rows are kept
   * even without a matching ManagedObject or Network row, so the added columns can be null. The
   * placeholders are map name, then owner.
   */
  private String getQueryString( String tableName, String databaseName )
  {
    if(databaseName.equals("ORACLE") || databaseName.equalsIgnoreCase("TIMESTEN"))
    {
      String sqlStat = "select " + tableName + ".*, ManagedObject." + RelationalUtil.getAlias("type") + ", ManagedObject." + RelationalUtil.getAlias("status") + ", ManagedObject." + RelationalUtil.getAlias("managed") + ", Network." + RelationalUtil.getAlias("discover") + " from " + tableName + ", ManagedObject, Network where ( ( ManagedObject." + RelationalUtil.getAlias("name") + "(+)=" + tableName + "." + RelationalUtil.getAlias("objName") + " AND ManagedObject." + RelationalUtil.getAlias("ownerName") + "(+)=" + tableName + "." + RelationalUtil.getAlias("ownerName") + " ) AND ( Network." + RelationalUtil.getAlias("name") + "(+)=" + tableName + "." + RelationalUtil.getAlias("objName") + " AND Network." + RelationalUtil.getAlias("ownerName") + "(+)=" + tableName + "." + RelationalUtil.getAlias("ownerName") + " ) AND ( " + tableName + "." + RelationalUtil.getAlias("mapName") + " = ?  AND " + tableName + "." + RelationalUtil.getAlias("ownerName") + " = ? ) )";
      return sqlStat;
    }
    else if ( databaseName.equals("MYSQL") || databaseName.equals ("SOLID")||
        databaseName.equals ("HYPERSONICSQL") || databaseName.equals ("INFORMIX")
        || databaseName.equals ("POSTGRESQL"))
    {
      String sqlStat = "select " + tableName + ".*, ManagedObject." + RelationalUtil.getAlias("type") + ", ManagedObject." + RelationalUtil.getAlias("status") + ", ManagedObject." + RelationalUtil.getAlias("managed") + ", Network." + RelationalUtil.getAlias("discover") + " from " + tableName + " LEFT JOIN ManagedObject on ( " + tableName + "." + RelationalUtil.getAlias("objName") + " = ManagedObject." + RelationalUtil.getAlias("name") + " AND " + tableName + "." + RelationalUtil.getAlias("ownerName") + " = ManagedObject." + RelationalUtil.getAlias("ownerName") + " ) LEFT JOIN Network on ( " + tableName + "." + RelationalUtil.getAlias("objName") + " = Network." + RelationalUtil.getAlias("name") + " AND " + tableName + "." + RelationalUtil.getAlias("ownerName") + " = Network." + RelationalUtil.getAlias("ownerName") + " ) where " + tableName + "." + RelationalUtil.getAlias("mapName") + " = ? AND " + tableName + "." + RelationalUtil.getAlias("ownerName") + " = ?";
      return sqlStat;
    }
    else if ( databaseName.equals ("MSSQL") || databaseName.equals ("SYBASE"))
    {
      String sqlStat = "select " + tableName + ".*, ManagedObject." + RelationalUtil.getAlias("type") + ", ManagedObject." + RelationalUtil.getAlias("status") + ", ManagedObject." + RelationalUtil.getAlias("managed") + ", Network." + RelationalUtil.getAlias("discover") + " from " + tableName + ", ManagedObject, Network where ( ( ManagedObject." + RelationalUtil.getAlias("name") + "=*" + tableName + "." + RelationalUtil.getAlias("objName") + " AND ManagedObject." + RelationalUtil.getAlias("ownerName") + "=*" + tableName + "." + RelationalUtil.getAlias("ownerName") + " ) AND ( Network." + RelationalUtil.getAlias("name") + "=*" + tableName + "." + RelationalUtil.getAlias("objName") + " AND Network." + RelationalUtil.getAlias("ownerName") + "=*" + tableName + "." + RelationalUtil.getAlias("ownerName") + " ) AND ( " + tableName + "." + RelationalUtil.getAlias("mapName") + " = ?  AND " + tableName + "." + RelationalUtil.getAlias("ownerName") + " = ? ) )";
      return sqlStat;
    }
    return null;
  }

  /**
   * Null or empty props, or a table outside the four map tables, give null. The table name is
   * limited to that list because it is concatenated into the SQL, while each property value is
   * bound as a parameter. Example: {mapName=m1} on MapLink gives "select NAME, MAPNAME, OWNERNAME
   * from MapLink where <alias of mapName> = ?" with m1 bound, and keys such as "l1\tm1" when the
   * owner is "NULL".
   */
  public Vector getObjectKeysWithPropsFromTable(String tableName,Properties props) throws NmsStorageException, UserTransactionException
  {
    if(props == null || props.size()==0) return null;
    if(tableName==null || ! (tableName.equals("MapSymbol") || tableName.equals("MapLink") || tableName.equals("MapGroup") || tableName.equals("MapContainer"))) return null;

    PreparedStatement ps = null;
    ResultSet rs = null;
    String queryString = null;
    StringBuffer sb = new StringBuffer("select NAME, MAPNAME, OWNERNAME from "+tableName+" where ");

    // property values are bound as parameters, in the same order as the columns
    Vector values = new Vector();
    Enumeration en = props.keys();
    while(en.hasMoreElements())
    {
      String key = (String)en.nextElement();
      sb.append(RelationalUtil.getAlias(key) + " = ? AND ");
      values.addElement(props.getProperty(key));
    }

    String bufferString  = sb.toString();

    // Cuts off the trailing " AND " that the loop leaves after the last condition.
    queryString =  bufferString.substring(0,bufferString.lastIndexOf(" AND "));

    ps = relapi.getPreparedStatement(queryString);

    try
    {
      // values was filled in the same enumeration order as the conditions, so element i belongs to
      // placeholder i+1.
      for(int i=0; i<values.size(); i++)
      {
        ps.setString(i+1, (String)values.elementAt(i));
      }
      rs = relapi.executeQuery(ps);
      return(getKeyVectorFromResultSet(rs));
    }
    catch (NmsStorageException nse)
    {
      throw nse;
    }
    catch ( UserTransactionException ute )
    {
      throw ute;
    }
    catch ( SQLException sqle )
    {
      throw new NmsStorageException(sqle.getMessage(),sqle);
    }
    catch(Exception ee)
    {
      NmsLogMgr.MAPERR.fail("Exception in getObjectKeysWithPropsFromTable : "+ ee+ee.getMessage() ,null);
      throw new NmsStorageException("Exception in getObjectKeysWithPropsFromTable : "+ ee+ee.getMessage(),ee);
    }
    finally
    {
      try
      {
        if (rs!=null)
          rs.close();
        // This statement is not pooled, so it is closed here rather than returned.
        if ( ps != null )
          ps.close();
      }
      catch (Exception e)
      {
      }
    }
  }

  public Vector getObjectKeysForScope(String userName, String tableName, Properties props) throws NmsStorageException, UserTransactionException
  {
    // Applies the same argument checks as getObjectKeysWithPropsFromTable, then delegates to
    // performScopeCriteria with an empty vector; storage errors are logged before being rethrown.
    if(props == null || props.size()==0) return null;
    if(tableName==null || ! (tableName.equals("MapSymbol") || tableName.equals("MapLink") || tableName.equals("MapGroup") || tableName.equals("MapContainer"))) return null;

    try
    {
      Vector v = new Vector();
      v = performScopeCriteria(userName, tableName, props, v);
      return (v );
    }
    catch (NmsStorageException nse)
    {
      NmsLogMgr.MAPERR.fail("Storage Exception in getObjectKeysForScope : "+ nse+nse.getMessage() ,nse);
      throw nse;
    }
  }

  /**
   * Gets the user's scope SQL and chooses a path by database name. For the first group of names,
   * the scope SQL is passed on whole. For the second group, the scope query is executed, its keys
   * are split into quoted lists, and each list is passed with its 1-based position; no keys pass
   * the text "null", and no scope SQL passes null. A name in neither group returns v as passed.
   */
  private Vector performScopeCriteria(String userName, String tableName, Properties prop, Vector v) throws NmsStorageException, UserTransactionException
  {
    String scopeSql = null;
    try
    {
      scopeSql = getScopeCriteria(userName);
    }
    catch (SQLException sqle)
    {
      throw new NmsStorageException ( sqle.getMessage(), sqle);
    }
    String databaseName = PureServerUtils.getDatabaseName();
    if ( databaseName.equals ("ORACLE") || databaseName.equals ("TIMESTEN") ||databaseName.equals ("SOLID") || databaseName.equals ("MSSQL") || databaseName.equals ("SYBASE") || databaseName.equals ("INFORMIX") || databaseName.equals ("POSTGRESQL"))
    {
      v = getKeyForScopeCriteria(tableName, prop, v, scopeSql,1);
    }
    else if ( databaseName.equals ("MYSQL") || databaseName.equals ("HSQL") || databaseName.equals ("HYPERSONICSQL")  || databaseName.equals ("TIMESTEN") )
    {
      if(scopeSql!=null)
      {
        Vector result = null;
        try
        {
          if (databaseName.equals ("TIMESTEN"))
            result = getKeysInScope (tableName,scopeSql,prop.getProperty("mapName"));
          else
            result = executeScopeQuery(scopeSql);
        }
        catch ( SQLException sqle )
        {
          throw new NmsStorageException(sqle.getMessage(),sqle);
        }
        // result= keys in main table
        result = tokonizeQueryResults(result);
        if ((result!=null) && (!(result.isEmpty() ) ) )
        {
          int size = result.size();
          for(int i = 0; i<size; i++)
          {
            v = getKeyForScopeCriteria(tableName, prop, v, (String)result.elementAt(i), i+1);
          }
        }
        else
        {
          v = getKeyForScopeCriteria(tableName, prop, v, "null",1);
        }
      }
      else
      {
        v = getKeyForScopeCriteria(tableName, prop, v, null,1);
      }
    }
    return ( v );
  }

  // groups the keys into quoted, comma separated lists of at most maxQuery entries
  private Vector tokonizeQueryResults(Vector result)
  {
    // Splits keys into strings of at most maxQuery quoted entries, each starting with the
    // placeholder ' ' so that every key can be appended after a comma. Example with maxQuery 2 and
    // keys a, b, c: "' ', 'a', 'b'" and "' ', 'c'". A null or empty input gives an empty vector.
    int i = 0;
    Vector retVect = new Vector(5);
    if((result!=null) && (!(result.isEmpty() ) ) )
    {

      Enumeration e = result.elements();
      while(e.hasMoreElements())
      {
        StringBuffer keysToDelete = new StringBuffer();
        keysToDelete.append("' '");
        for(i=0; ( (i<maxQuery) && (e.hasMoreElements()) ); i++ )
        {
          keysToDelete.append(", '"+(String)e.nextElement()+"'");
        }
        retVect.addElement(keysToDelete.toString());

      }
    }
    return retVect;
  }

  /*-------------------------------------------------------------------------------
  Constructs the scope criteria and returns the string
  ----------------------------------------------------------------------------------*/
  private String getScopeCriteria(String userName) throws SQLException,UserTransactionException
  {
    // Returns SQL selecting the name column of objects in the user's scope. It gives null when the
    // scope API cannot be obtained, the user has no criteria, or the query generator cannot be
    // built or fails to produce SQL. Authorization and remote errors while reading the criteria
    // are rethrown as SQLException, and a transaction failure while opening the generator's
    // connection is rethrown as UserTransactionException.
    Properties[] scopeCriteria=null;
    if(customViewScopeAPI == null)
    {
      try
      {
        customViewScopeAPI = (CustomViewScopeAPI)NmsUtil.getAPI ("NmsAuthAdminAPI" );
      }
      catch(Exception exp)
      {
        NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Exception in getting the CustomViewScopeAPI handle"), exp);
        return null;
      }
    }
    if(customViewScopeAPI == null)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("   Problem in getting the CustomViewScopeAPI handle "), null);
      return null;
    }
    try
    {
      scopeCriteria =customViewScopeAPI.getCriteria(mapModuleID,userName);
    }
    catch(AuthorizationException a)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("  Exception while getting the scope criteria in CommonMapToRelational : "), a);
      throw new SQLException(a.getMessage(), a);
    }
    catch(RemoteException re)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString("   Exception while getting the scope criteria in CommonMapToRelational "), re);
      throw new SQLException(re.getMessage(), re);
    }
    String scopeQuery = null;
    if(scopeCriteria==null || scopeCriteria.length==0)
    {
      return null;
    }
    if (queryGen == null)
    {
      relIntf = new RelationalInterfaceImpl();
      try
      {
        // The generator is bound to a connection taken from relapi when it is created, and that
        // generator is then kept in queryGen for later calls.
        queryGen = new SQLQueryGenerator(relapi.getConnection(), "TopoDB", "ManagedObject", "TOPOUSERPROPS",
            relIntf);
      }
      catch (TransactionException te)
      {
        throw new UserTransactionException(te.getMessage(), te);
      }
      catch (Exception equery)
      {
        NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Exception in the getting handle to query generator in CommonMapToRelational : "), equery);
        return null;
      }
    }
    String[] colsToView = new String[1];
    colsToView[0] = "name";

    Properties p = new Properties();
    try
    {
      scopeQuery = queryGen.getSqlString(colsToView, p, scopeCriteria, null, false);
    }
    catch(Exception re)
    {
      NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Exception while getting the sqlString for the scope :"), re);
    }
    return scopeQuery;
  }
  /**
   * Runs the scope SQL as a subquery to get the names of rows in tableName whose map is mapname
   * and whose objName is in the scope result. The map name is bound as a parameter, while the
   * scope text is concatenated into the query. Failures other than transaction errors are printed
   * and give null.
   */
  private Vector getKeysInScope (String tableName, String scopeQuery, String mapname) throws SQLException,UserTransactionException
  {
    Vector result = new Vector ();
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
	  String query = "select NAME from " + tableName + " where (("+RelationalUtil.getAlias("mapName")+"= ?) AND ("+RelationalUtil.getAlias("objName")+" in ("+scopeQuery+")))";
      PreparedStatement pstmt = relapi.getConnection().prepareStatement(query);
      stmt = pstmt;
      pstmt.setString(1, mapname);
      rs = pstmt.executeQuery();
      while ( rs.next () )
      {
        result.addElement (rs.getString(1));
      }
    }
    catch (TransactionException te)
    {
      throw new UserTransactionException(te.getMessage(), te);
    }
    catch (Exception equery)
    {
      System.err.println("Exception in the getting keys in getKeysInScope in CommonMapToRelational :" + equery.getMessage());
      equery.printStackTrace();
      return null;
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (stmt!= null)
        stmt.close();
    }
    return result;
  }
  /**
   * A null scope string, or one that is a single space, gives null. Otherwise the generator runs
   * the query, asking for the name column; the generator is created here if getScopeCriteria has
   * not already done so.
   */
  private Vector executeScopeQuery(String scopeQuery) throws SQLException,UserTransactionException
  {
    Vector result = new Vector();
    String[] colsToView = new String[1];
    colsToView[0] = "name";

    Properties p = new Properties();
    if (scopeQuery != null && !scopeQuery.equals(" "))
    {
      if (queryGen == null)
      {
        relIntf = new RelationalInterfaceImpl();
        try
        {
          queryGen = new SQLQueryGenerator(relapi.getConnection(), "TopoDB", "ManagedObject", "TOPOUSERPROPS",
              relIntf);
        }
        catch (TransactionException te)
        {
          throw new UserTransactionException(te.getMessage(), te);
        }
        catch (Exception equery)
        {
          NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Exception in the getting handle to query generator (executeScopeQuery)  in CommonMapToRelational :"), equery);
          return null;
        }
      }
      result = queryGen.executeQuery(scopeQuery, colsToView, new Properties(), true);
    }
    else
    {
      return null;
    }
    return result;
  }
  private Vector getKeyForScopeCriteria(String tableName, Properties prop, Vector v, String scopeSql, int count)
      throws NmsStorageException, UserTransactionException
  {
    return v;
  }
  private String getScopeSQLString(String tableName, Properties props, String scopeSql, int count)
  {
    String scopeKey = "objName";
    String databaseName = PureServerUtils.getDatabaseName();
    if ( databaseName!=null && (databaseName.equals("TIMESTEN")))
    {
      scopeKey = "name";
    }

    if(props == null || props.size()==0) return null;
    if(tableName==null || ! (tableName.equals("MapSymbol") || tableName.equals("MapLink") || tableName.equals("MapGroup") || tableName.equals("MapContainer"))) return null;

    String queryString = null;
    StringBuffer sb = new StringBuffer("select NAME, MAPNAME, OWNERNAME from "+tableName+" where ");
    Enumeration en = props.keys();
    while(en.hasMoreElements())
    {
      String key = (String)en.nextElement();
      sb.append(RelationalUtil.getAlias(key) + " = '" + props.getProperty(key)+ "' AND ");
    }
    String bufferString  = sb.toString();
    queryString =  bufferString.substring(0,bufferString.lastIndexOf(" AND "));

    if ((scopeSql == null) || (scopeSql.equals(" ")))
    {
      return queryString;
    }
    queryString = queryString + "AND (";
    if (!scopeSql.equals("null"))
    {
      queryString = queryString + (tableName +"." + RelationalUtil.getAlias(scopeKey) + " in ( "+scopeSql +") ");
      if (count ==1 )
      {
        queryString = queryString + " OR ";
      }
    }
    if (count == 1)
    {
      queryString = queryString + (tableName+"."+ RelationalUtil.getAlias("objName") + " in  ('null','')");
    }
    queryString = queryString + ")";
    return queryString;
  }
  /**
   * Changes only the bulk helper's limit; the maxQuery used by tokonizeQueryResults keeps its
   * constructor value.
   */
  public void setMaxQuerySize ( int maxQueryExp )
  {
    bulkOprns.setMaxQuerySize (maxQueryExp);
  }

  /**
   * Inserts each object through its RelationalObject, records non-symbol keys as addObject does,
   * and returns each distinct map name once, in first-seen order. With a null className, each
   * object's own simple class name picks the handler; otherwise the simple part of className is
   * used for all objects. Each element is cast to MapSymbol to read its map name, and in the
   * second branch a ClassCastException is wrapped in NmsStorageException.
   */
  public Vector addObjects (String className, Vector mapObjects) throws NmsStorageException, UserTransactionException
  {
    RelationalObject relobj = null;
    String ClassName  = null;
    Vector mapNames = new Vector();
    String mapName = null;
    if(className==null)
    {
      Enumeration e = mapObjects.elements();
      while(e.hasMoreElements())
      {
        DBInterface obj = (DBInterface)e.nextElement();
        String  classname = obj.getClass().getName();
        classname = classname.substring(classname.lastIndexOf(".")+1);
        relobj = (RelationalObject)relobjects.get(classname);
        if(relobj == null)
        {
          NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Add Object error in CommonMapToRelational: Unknown object type:")+classname, null);
          throw new NmsStorageException("Add Object error in CommonMapToRelational: Unknown object type:"+classname, null);
        }
        relobj.addObject(obj);
        updateDBMapForObject(obj,classname);
        MapSymbol  symbol = (MapSymbol) obj;
        mapName = symbol.getMapName();
        if(! mapNames.contains( mapName ) )
          mapNames.addElement( mapName );

      }
    }
    else
    {
      try
      {
        ClassName = className.substring( className.lastIndexOf(".")+1 );
        relobj = (RelationalObject)relobjects.get(ClassName);
        if(relobj==null)
        {
          throw new NmsStorageException(NmsUtil.GetString("Relational Object class not found :")+className, null);
        }
        Enumeration e = mapObjects.elements();
        while(e.hasMoreElements())
        {
          DBInterface dbObj = (DBInterface)e.nextElement();
          relobj.addObject( dbObj );
          updateDBMapForObject(dbObj,ClassName);
          MapSymbol  symbol = (MapSymbol) dbObj;
          mapName = symbol.getMapName();
          if(! mapNames.contains( mapName ) )
            mapNames.addElement( mapName );
        }
      }
      catch ( NmsStorageException nmse )
      {
        throw nmse;
      }
      catch ( UserTransactionException ute )
      {
        throw ute;
      }
      catch(Exception e)
      {
        throw new NmsStorageException( NmsUtil.GetString("MAP:Exception while doing bulk add :" ),e );
      }

    }
    return mapNames;
  }

  /**
   * Same key bookkeeping as addObject: skipped for MapSymbol and for a null converted key,
   * otherwise the key is cached in objectType and written to ObjectTypes.
   */
  private void updateDBMapForObject( DBInterface dbObj, String classname ) throws NmsStorageException, UserTransactionException
  {
    if(!classname.equals("MapSymbol"))
    {
      String objkey = RelationalUtil.convertKeyTabs(dbObj.getKey());
      if(objkey==null) return;
      objectType.put(objkey, classname);
      storeKey(objkey, classname);
    }
  }
  private String getDatabaseName()
  {
    try
    {
      return (PureServerUtils.getDatabaseName ());
    }
    catch ( Exception ex )
    {
      return null;
    }
  }
}
