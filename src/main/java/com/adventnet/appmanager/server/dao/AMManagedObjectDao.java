/*
 * Reads and writes AM_ManagedObject rows through a single lazily created instance whose
 * constructor registers pooled update and select statements. The constructor also seeds three
 * in-memory counters from the current maximum ids of the managed-object table and two custom-field
 * tables. create takes the next resource id from its counter, inserts the row, tells
 * MOCacheProvider and may schedule a UnifiedMOHandler "add" task; load, save, update and delete
 * all key on RESOURCEID. searchMatching turns the non-null fields of a sample object into a
 * filtered query and maps the rows with listQuery. The counters advance only in memory, and create
 * re-reads the table maximum only when an insert reports a duplicate key.
 */
package com.adventnet.appmanager.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.calvodex.appmanager.plugin.unifiedmo.UnifiedMOHandler;
import com.calvodex.appmanager.plugin.unifiedmo.UnifiedMOUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class  AMManagedObjectDao   extends BaseDao
{

    private static AMManagedObjectDao dao = null;
    /**
     * Holds SQL text rather than a pool id: each create passes it to getPreparedStatement and
     * closes that statement afterwards, whereas wnUpdate, wnSelect and updateMG are ids of
     * statements fetched from the pool and handed back.
     */
    private String wnInsertStmt;
    private int wnUpdate;
    private int wnSelect;
    private int updateMG;
    /**
     * Each of these three counters holds the last id handed out; the getters increment before
     * returning, so the next id is the seeded maximum plus one.
     */
    private int wnresourceid = 0;
    private int wnfieldid = 0;
    private int wnLocationid = 0;

    private AMManagedObjectDao()
    {
	// The column order here fixes parameter indices 1 to 7, which both create methods bind in the
	// same order.
	wnInsertStmt = "INSERT INTO AM_ManagedObject ( "
		+ "RESOURCEID, " 
		+ "RESOURCENAME, " 
		+ "Type, " 
		+ "DISPLAYNAME, " 
		+ "DESCRIPTION ," 
		+ "DCSTARTED,"
		+ "CREATIONTIME ) "
		+ "VALUES (?,?, ?, ?, ?,?,?) ";
	String  updatesql = "UPDATE AM_ManagedObject SET Type = ?, DISPLAYNAME = ?, DESCRIPTION = ? WHERE (RESOURCEID = ? ) ";
	wnUpdate = AMConnectionPool.getPreparedStatementID( updatesql );
	// Same text as updatesql, registered under its own pool id and used only by update().
	String  updateMG = "UPDATE AM_ManagedObject SET Type = ?, DISPLAYNAME = ?, DESCRIPTION = ? WHERE (RESOURCEID = ? ) ";
	this.updateMG = AMConnectionPool.getPreparedStatementID( updateMG );
	String  selectsql = "SELECT * FROM AM_ManagedObject WHERE (RESOURCEID = ? ) ";
	wnSelect = AMConnectionPool.getPreparedStatementID( selectsql );
	String customFieldidquery = "select max(FIELDID) from AM_MYFIELDS_METADATA";
	String customlocidquery = "select max(LOCATIONID) from AM_MYFIELDS_LOCATION";
	// Seeded once per instance; for example, a table maximum of 10500 makes the first create
	// assign 10501.
	wnresourceid = getMaxIdOfManagedObject();
	wnfieldid = getMaxId( customFieldidquery );
	wnLocationid = getMaxId( customlocidquery );
	StartUtil.printStr("AMManagedObjectDao called :: wnresourceid "+wnresourceid+" wnfieldid "+wnfieldid+" wnLocationid "+wnLocationid);
	Thread.dumpStack();
    }

    /**
     * The first call builds the instance, so that call runs the constructor's three max-id queries
     * against the database.
     */
    public static AMManagedObjectDao getAMManagedObjectDao()
    {		
	if( dao == null)
	{
	    dao = new AMManagedObjectDao();
	}	
	return dao;
    }

    /**
     * On an admin server only ids below EnterpriseUtil.RANGE count, and the result is floored at
     * 10000: an empty table or a maximum of 42 both give 10000, so the next id is 10001. Elsewhere
     * the plain maximum is used, and an empty table leaves 0. A failing query is printed and 0 is
     * returned.
     */
    public static int getMaxIdOfManagedObject () {
	int resMaxId = 0;
	String resourceidquery = "";
	if (EnterpriseUtil.isAdminServer())  {
	    resourceidquery = "SELECT (case when max(RESOURCEID) IS NULL OR max(RESOURCEID) <10000 then 10000 ELSE max(RESOURCEID) END) FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID<"+EnterpriseUtil.RANGE;
	}
	else {
	    resourceidquery = "SELECT max(RESOURCEID) FROM AM_ManagedObject";
	}
	ResultSet rs=null;
	try 
	{
	    rs = AMConnectionPool.executeQueryStmt(resourceidquery);
	    while(rs.next()) {
		// The aggregate yields one row whose value is null when the table is empty in the
		// non-admin query, so the null check keeps resMaxId at 0.
		String resourceid = rs.getString(1);
		if(resourceid != null) {
		    resMaxId = Integer.parseInt (resourceid);
		}
	    }
	} 
	catch (Exception ee) 
	{
	    ee.printStackTrace();
	}
	finally {
	    try {
		rs.close();
	    }
	    catch (Exception rsexc) {
		rsexc.printStackTrace();
	    }
	}
	return resMaxId;
    }
    /**
     * Runs any query whose first column is a number and parses the value from the last row read; a
     * null value gives 0. A query or parse failure is printed, and the method returns whatever id
     * held at that point.
     */
    public static int getMaxId (String maxQuery)
    {
	int id = 0;
	ResultSet rs=null;
	try 
	{
	    rs = AMConnectionPool.executeQueryStmt(maxQuery);
	    while(rs.next()) {
		String tempId = rs.getString(1);
		if(tempId == null) {
		    id = 0;
		} else {
		    id = Integer.parseInt (tempId);
		}
	    }
	} 
	catch (Exception e) 
	{
	    e.printStackTrace();
	}
	finally {
	    try {
		rs.close();
	    }
	    catch (Exception exception) {
		exception.printStackTrace();
	    }
	}
	return id;
    }
    /**
     * Both callers are synchronized create methods, so two inserts on this instance do not take
     * the same id.
     */
    private int getAutoGenId ()
    {
	wnresourceid = wnresourceid + 1;
	return wnresourceid;
    }

    /**
     * Hands out the next FIELDID from the counter seeded from AM_MYFIELDS_METADATA; no row is
     * written here, and the counter is not stored back.
     */
    public int getAutoGenFieldId ()
    {
	wnfieldid = wnfieldid + 1;
	return wnfieldid;
    }

    /**
     * Same scheme as getAutoGenFieldId, using the counter seeded from the maximum LOCATIONID of
     * AM_MYFIELDS_LOCATION.
     */
    public int getAutoLocationId ()
    {
	wnLocationid = wnLocationid + 1;
	return wnLocationid;
    }

    /**
     * Binds the object's RESOURCEID into the pooled select, and singleQuery overwrites the
     * object's fields from the row or throws DaoException if there is none. The pooled statement
     * is returned even when the query throws.
     */
    public void load(AMManagedObject valueObject)throws DaoException,SQLException{

	PreparedStatement stmt = null;
	PreparedStatementWrapper psw=null;
	try
	{
	    psw = AMConnectionPool.fetchPreparedStatement(wnSelect);
	    stmt = psw.getPreparedStatement();
	    stmt.setInt(1, valueObject.getRESOURCEID() );
	    singleQuery( stmt, valueObject);
	}
	finally 
	{
	    AMConnectionPool.returnPreparedStatement(psw);
	}
    }

    public synchronized void create(AMManagedObject valueObject) throws SQLException,UserTransactionException,NmsStorageException{
	PreparedStatement stmt = null;
	try 
	{
	    stmt = AMConnectionPool.getPreparedStatement( wnInsertStmt );

	    // Any id already in the object is replaced, so callers read the new id back from
	    // valueObject after the call.
	    valueObject.setRESOURCEID(getAutoGenId());

	    stmt.setInt(1, valueObject.getRESOURCEID());

	    String resourceName = valueObject.getRESOURCENAME();
	    // Control characters are removed only from the value written to the table; the object
	    // keeps its original name. A null name throws NullPointerException here, before any
	    // insert.
	    resourceName = resourceName.replaceAll("[\\p{Cntrl}]", "");
	    stmt.setString(2, resourceName);

	    stmt.setString(3, valueObject.getType());

	    stmt.setString(4, valueObject.getDISPLAYNAME());

	    stmt.setString(5, valueObject.getDESCRIPTION());

	    stmt.setInt(6, valueObject.getDCSTARTED());
	    // CREATIONTIME is stored as epoch milliseconds at the moment of the insert.
	    stmt.setLong(7, System.currentTimeMillis());
	    int rowcount = databaseUpdate(stmt);
	    if( rowcount != 1)
	    {
		throw new SQLException("PrimaryKey Error when updating DB!");
	    }

	    // The cache is told about the new resource only after exactly one row went in.
	    MOCacheProvider cache = MOCacheProvider.getInstance();
	    cache.onResourceCreated(valueObject.getRESOURCEID(), valueObject.getType());
	    FreeEditionDetails.setExtraMonitorsPage(true);
	}
	catch( SQLException e) 
	{
	    // On a duplicate id, resync the counter from the table and retry once
	    if( e.getMessage() != null && (( e.getMessage().indexOf("Duplicate key or integrity constraint violation") != -1 ) || ( e.getMessage().indexOf("Duplicate") != -1) || (e.getMessage().indexOf("Data trun") != -1 ) || ( e.getMessage().indexOf("duplicate") != -1 ) ||  (e.getMessage().indexOf("PRIMARY KEY") != -1  )  ))
	    {
		// Matching is on message text. For example, a counter at 10501 while the table already
		// holds 10510 is reset to 10510, and the retry uses 10511. Only parameter 1 is rebound, so
		// the other values bound earlier are reused. A second failure throws out of this catch
		// block, and the finally block still closes the statement.
		StartUtil.printStr("AMManagedObjectDao :: create :: wnresourceid "+wnresourceid+ " resourceName "+valueObject.getType()+" Exception "+e.getMessage());
		wnresourceid = getMaxIdOfManagedObject();
		valueObject.setRESOURCEID(getAutoGenId());
		stmt.setInt(1, valueObject.getRESOURCEID());
		int rowcount = databaseUpdate(stmt);
		if( rowcount != 1)
		{
		    throw new SQLException("PrimaryKey Error when updating DB!");
		}

		MOCacheProvider cache = MOCacheProvider.getInstance();
		cache.onResourceCreated(valueObject.getRESOURCEID(), valueObject.getType());

	    } else {
		// Any other SQL error propagates, and the unified-MO step below does not run.
		throw e;
	    }
	}
	finally 
	{		
	    AMConnectionPool.closePreparedStatement(stmt);
	}

        // Runs only after a successful insert; any error here is printed and swallowed, so create
        // still succeeds.
        try {
            if (UnifiedMOUtil.isUnifiedMoOpAllowed()) {

                String resourceId = Integer.toString(valueObject.getRESOURCEID());
                String type = valueObject.getType();
                String resourceName = valueObject.getRESOURCENAME();
                String displayName = valueObject.getDISPLAYNAME();
                boolean isTypeAllowed = false;

                Properties moProps = new Properties();
                moProps.put("DISPLAYNAME", displayName);
                moProps.put("RESOURCENAME", resourceName);
                moProps.put("RESOURCEID", resourceId);
                moProps.put("TYPE", type);

                // With no type on the object, permission is checked by resource id instead.
                if (type != null && !"".equalsIgnoreCase(type)) {
                    isTypeAllowed = UnifiedMOUtil.isTypeAllowed(type);
                } else {
                    isTypeAllowed = UnifiedMOUtil.isTypeAllowed(Long.valueOf(Long.parseLong(resourceId)));
                }
                if (isTypeAllowed) {
                    UnifiedMOHandler addMo = new UnifiedMOHandler("add", moProps);
                    // The task is set to run about 3000 ms from now. Properties rejects null
                    // values, so a null display name, resource name or type throws before this
                    // point; the catch below absorbs it and no task is scheduled.
                    UnifiedMOUtil.getAddMoThreadScheduler().scheduleTask(addMo,(System.currentTimeMillis()+3000L));
                    AMLog.debug("UnifiedMO :: AMManagedObjectDao.create() | Scheduled UnifiedMOHandler thread to add MO in OPM" +
                        " for Resource ID: "+ resourceId+", DisplayName: "+displayName+", Type: "+type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives each object the next counter id in array order and queues its row, then sends all rows
     * in one executeBatch call. Names are written unchanged, and there is no duplicate-key retry
     * or cache notice here. If the batch throws, the counter stays advanced past every assigned
     * id.
     */
    public synchronized void create(AMManagedObject [] valueObjects) throws SQLException,UserTransactionException,NmsStorageException 
    {
	PreparedStatement stmt = null;
	try 
	{
	    stmt = AMConnectionPool.getPreparedStatement( wnInsertStmt );
	    int len = valueObjects.length;
	    for( int i=0; i<len; i++)
	    {
		AMManagedObject valueObject = valueObjects[i];
		valueObject.setRESOURCEID(getAutoGenId());

		stmt.setInt(1, valueObject.getRESOURCEID() );
		stmt.setString(2, valueObject.getRESOURCENAME() );
		stmt.setString(3, valueObject.getType() );
		stmt.setString(4, valueObject.getDISPLAYNAME() );
		stmt.setString(5, valueObject.getDESCRIPTION() );
		stmt.setInt(6, valueObject.getDCSTARTED());
		stmt.setLong(7, System.currentTimeMillis());

		stmt.addBatch();
	    }
	    stmt.executeBatch();
	}
	finally 
	{		
	    AMConnectionPool.closePreparedStatement(stmt);
	}
    }

    /**
     * Writes Type, DISPLAYNAME and DESCRIPTION for the row with the object's RESOURCEID and leaves
     * RESOURCENAME and DCSTARTED untouched. No matching row gives DaoException, more than one
     * gives SQLException, and the pooled statement is returned either way.
     */
    public void save(AMManagedObject valueObject)throws DaoException,SQLException
    {
	PreparedStatement stmt = null;
	PreparedStatementWrapper psw = null;
	try 
	{
	    psw = AMConnectionPool.fetchPreparedStatement( wnUpdate );
	    stmt = psw.getPreparedStatement();
	    stmt.setString( 1, valueObject.getType() );
	    stmt.setString( 2, valueObject.getDISPLAYNAME() );
	    stmt.setString( 3, valueObject.getDESCRIPTION() );
	    stmt.setInt(4, valueObject.getRESOURCEID() );
	    int rowcount = databaseUpdate(stmt);
	    if( rowcount == 0)
	    {
		throw new DaoException("Object could not be saved! (PrimaryKey not found)");
	    }
	    if( rowcount > 1)
	    {
		throw new SQLException("PrimaryKey Error when updating DB! (Many objects were affected!)");
	    }
	}
	finally 
	{
	    AMConnectionPool.returnPreparedStatement(psw);
	}
    }
    /**
     * Same statement text and result rules as save, but fetched through the separate updateMG pool
     * id.
     */
    public void update(AMManagedObject valueObject)throws DaoException,SQLException
    {
	PreparedStatement stmt = null;
	PreparedStatementWrapper psw = null;
	try 
	{
	    psw = AMConnectionPool.fetchPreparedStatement( updateMG );
	    stmt = psw.getPreparedStatement();
	    stmt.setString( 1, valueObject.getType() );
	    stmt.setString( 2, valueObject.getDISPLAYNAME() );
	    stmt.setString( 3, valueObject.getDESCRIPTION() );
	    stmt.setInt(4, valueObject.getRESOURCEID() );
	    int rowcount = databaseUpdate(stmt);
	    if( rowcount == 0)
	    {
		throw new DaoException("Object could not be saved! (PrimaryKey not found)");
	    }
	    if( rowcount > 1)
	    {
		throw new SQLException("PrimaryKey Error when updating DB! (Many objects were affected!)");
	    }
	}
	finally 
	{
	    AMConnectionPool.returnPreparedStatement(psw);
	}
    }
    /**
     * The cache drops the resource only after exactly one row was deleted. Every exception,
     * including the DaoException thrown here for a missing row, is logged and not rethrown, so
     * callers see no failure.
     */
    public void delete(AMManagedObject valueObject)throws DaoException,SQLException
    {
	String sql="DELETE FROM AM_ManagedObject WHERE (RESOURCEID = ? ) ";
	PreparedStatement stmt = null;
	try
	{
	    stmt = AMConnectionPool.getPreparedStatement( sql );
	    stmt.setInt(1, valueObject.getRESOURCEID() );
	    int rowcount = databaseUpdate(stmt);
	    if( rowcount == 0)
	    {
		throw new DaoException("Object could not be deleted! (PrimaryKey not found)");
	    }
	    if( rowcount > 1)
	    {
		throw new SQLException("PrimaryKey Error when updating DB! (Many objects were deleted!)");
	    }
            MOCacheProvider.safeOnResourceDeleted(valueObject.getRESOURCEID());
	}
	catch(Exception e)
	{
	    AMLog.debug("AMManagedObjectDao : delete -> Exception while deleting the ManagedObject with ResourceID: "+ valueObject.getRESOURCEID() + " :: "+ e.getMessage());
	    e.printStackTrace();
	}
	finally
	{
	    AMConnectionPool.closePreparedStatement(stmt);
	}
    }

    /**
     * Removes every row and then reloads the whole cache; as in delete, exceptions are logged and
     * not rethrown.
     */
    public void deleteAll()throws SQLException
    {
	String sql="DELETE FROM AM_ManagedObject";
	PreparedStatement stmt = null;
	try
	{
	    stmt = AMConnectionPool.getPreparedStatement( sql );
	    databaseUpdate(stmt);
	    MOCacheProvider.getInstance().reload();
	}
	catch(Exception e)
	{
	    AMLog.debug("AMManagedObjectDao : deleteAll -> Exception while deleting all the data from ManagedObject :: "+ e.getMessage());
	    e.printStackTrace();
	}
	finally
	{
	    AMConnectionPool.closePreparedStatement(stmt);
	}
    }

    /**
     * Returns 0 if the count query yields no row.
     */
    public int countAll()throws NmsStorageException,SQLException,UserTransactionException
    {
	int allRows = 0 ;
	String sql="SELECT count(*) FROM AM_ManagedObject";
	ResultSet result = null;
	try 
	{
	    result = AMConnectionPool.executeQueryStmt(sql);
	    if(result.next())
	    {
		allRows = result.getInt(1);
	    }
	}
	finally
	{
	    if(result != null)
		result.close();
	}

	return allRows;
    }



    /**
     * Adds one AND clause for each set field, where an id of 0 counts as unset. RESOURCENAME must
     * match exactly; Type, DISPLAYNAME and DESCRIPTION match as prefixes. Results are ordered by
     * RESOURCEID, newest first. With no field set, no query runs and an empty list comes back; any
     * exception is printed and the list returned is empty.
     */
    public List searchMatching(AMManagedObject valueObject) throws NmsStorageException,SQLException,UserTransactionException
    {
	List searchResults = new Vector();
	boolean first=true;
	StringBuffer sql=new StringBuffer( "SELECT * FROM AM_ManagedObject WHERE 1=1 " );
	PreparedStatement searchQuery = null;

	try
	{
	    boolean resourceid = false;

	    boolean resourcename = false;

	    boolean type = false;

	    boolean displayname = false;

	    boolean description = false;

	    // first stays true only if no field adds a clause; that case returns early without
	    // touching the database.
	    if( valueObject.getRESOURCEID() != 0) 
	    {

		if(first)
		{
		    first=false;
		}
		resourceid = true;
		sql.append("AND RESOURCEID = ? ");
	    }

	    if( valueObject.getRESOURCENAME() != null) 
	    {

		if(first)
		{
		    first=false;
		}
		resourcename = true;
		sql.append("AND RESOURCENAME = ? ");
	    }

	    if( valueObject.getType() != null) 
	    {

		if(first)
		{
		    first=false;
		}
		type = true;
		sql.append("AND Type LIKE ? ");
	    }

	    if( valueObject.getDISPLAYNAME() != null) 
	    {

		if(first)
		{
		    first=false;
		}
		displayname = true;
		sql.append("AND DISPLAYNAME LIKE ? ");
	    }

	    if( valueObject.getDESCRIPTION() != null) 
	    {

		if(first)
		{
		    first=false;
		}
		description = true;
		sql.append("AND DESCRIPTION LIKE ? ");
	    }

	    sql.append("ORDER BY RESOURCEID DESC");
	    if(first)
	    {
		searchResults = new Vector();
	    }
	    else
	    {
		// i follows the order of the appended clauses, so each set field binds to the next
		// placeholder; for example, with only the name and type set, the name is bound at 1 and
		// the type at 2.
		int i=1;
		// Prepared straight on a pool connection rather than through a pool id, so the finally
		// block closes it here.
		searchQuery = AMConnectionPool.getConnection().prepareStatement(sql.toString());

		if( resourceid)
		{
		    searchQuery.setInt(i,  valueObject.getRESOURCEID());
		    i++;
		}

		if( resourcename)
		{
		    searchQuery.setString(i,  valueObject.getRESOURCENAME());
		    i++;
		}

		if( type)
		{
		    // A "%" is appended for LIKE, so a type of "abc" matches "abc" and "abcd" but not
		    // "xabc".
		    searchQuery.setString(i,  valueObject.getType() + "%");
		    i++;
		}

		if( displayname)
		{
		    searchQuery.setString(i,  valueObject.getDISPLAYNAME() + "%");
		    i++;
		}

		if( description)
		{
		    searchQuery.setString(i,  valueObject.getDESCRIPTION() + "%");
		    i++;
		}

		searchResults = listQuery( searchQuery);		
	    }
	}		
	catch(Exception exp)
	{
	    exp.printStackTrace();
	}
	finally
	{
	    try
	    {
		if(searchQuery !=  null)
		    searchQuery.close();
	    }			
	    catch(Exception ex)
	    {
		ex.printStackTrace();
	    }

	} 
	return searchResults;
    }


    /**
     * Fills the object from the first row only and leaves DCSTARTED unchanged; no row at all
     * throws DaoException.
     */
    protected void singleQuery(PreparedStatement stmt, AMManagedObject valueObject) throws DaoException,SQLException
    {		
	ResultSet result = null;
	try
	{
	    result = stmt.executeQuery();
	    if( result.next() )
	    {
		valueObject.setRESOURCEID( result.getInt("RESOURCEID"));
		valueObject.setRESOURCENAME( result.getString("RESOURCENAME"));
		valueObject.setType( result.getString("Type"));
		valueObject.setDISPLAYNAME( result.getString("DISPLAYNAME"));
		valueObject.setDESCRIPTION( result.getString("DESCRIPTION"));
	    }		
	    else
	    {			
		throw new DaoException("AMManagedObject Object Not Found!");
	    }
	}
	finally
	{
	    if(result != null)
		result.close();
	}
    }

    /**
     * Makes a new object per row in result order, each with DCSTARTED at its default of 1; an
     * empty result gives an empty Vector.
     */
    protected  List  listQuery(PreparedStatement stmt) throws SQLException
    {		
	Vector searchResults = new Vector();
	ResultSet result=null;
	try
	{
	    result = stmt.executeQuery();
	    while( result.next())
	    {
		AMManagedObject temp = new AMManagedObject();
		temp.setRESOURCEID( result.getInt("RESOURCEID"));
		temp.setRESOURCENAME( result.getString("RESOURCENAME"));
		temp.setType( result.getString("Type"));
		temp.setDISPLAYNAME( result.getString("DISPLAYNAME"));
		temp.setDESCRIPTION( result.getString("DESCRIPTION"));
		searchResults.add( temp);		
	    }
	}
	finally
	{
	    if(result != null)
		result.close();
	}
	return searchResults;
    }

}
