/*
 * Stores a managed object in the ManagedObject and GroupTable tables through prepared statements
 * that are registered once and then reused. init builds the SQL for get, add, update and delete,
 * plus three lookups: parent groups, group members and contained children. It keeps each statement
 * ID in a static field shared by every instance. Each getStatements method fetches a wrapper by
 * ID, binds values from the keys or the object's properties, and returns a Vector with that
 * wrapper, or an empty Vector if the statement is null or binding fails. fillCustomProperties
 * matches each lookup's result set back to its statement ID and writes the names onto the object,
 * so init must run before any other method.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.topodb.ContainerInterface;
import com.adventnet.nms.topodb.GroupInterface;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalManagedObject extends RelationalObject
{

	/**
	 * Set only at the end of init, so the SQL is registered once for every instance of this class,
	 * not once per object.
	 */
	static boolean initialized = false;
	/**
	 * The IDs come from getPreparedStatementID and are used both to fetch a wrapper and to
	 * recognise which lookup a result set came from in fillCustomProperties; until init runs they
	 * all hold the default 0.
	 */
	static int psIDForGet ;	
	static int psIDForAdd ;
	static int psIDForUpdate ;
	static int psIDForDelete ;
	static int psIDForGettingParentGroups ;
	static int psIDForGettingGroupChilds ;
	static int psIDForGettingContainedChildrenKeys ;
	/**
	 * super.init runs before the early return, so every instance receives the RelationalAPI even
	 * when the shared statements already exist.
	 */
	public void init(RelationalAPI relapi)
	{
		super.init(relapi);
		if (initialized)
		{
			return;
		}
	
		// Column names are passed through RelationalUtil.getAlias, and the select prefix is added
		// last, giving "select * from ManagedObject where ( name = ? AND ownerName = ? )" with
		// aliased columns.
		String alias = RelationalUtil.getAlias("name");
		String sql = alias + " = ? " ;
	    
		alias = RelationalUtil.getAlias("ownerName");		
		sql = sql + " AND " + alias + " = ? " + ")";
		
		sql = "select * from ManagedObject " + " where ( " + sql;

		psIDForGet = relapi.getPreparedStatementID(sql);

		// The insert has no column list, so its nineteen values are positional and
		// getStatementsForAdd must bind them in the table's column order, with ownerName as the
		// sixteenth.
		sql = "insert into ManagedObject  "+
				"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		psIDForAdd = relapi.getPreparedStatementID(sql);

		// Seventeen columns are set here, and name and ownerName take parameters 18 and 19 in the
		// where clause; getStatementsForUpdate binds them in exactly this order.
		sql = "update ManagedObject set";
		sql = sql + " " + RelationalUtil.getAlias("displayName")+ " = ?,";
		sql = sql + " " + RelationalUtil.getAlias("parentKey")+ " = ?,";
		sql = sql + " " + RelationalUtil.getAlias("type")+ " = ?,";
		sql = sql + " " + RelationalUtil.getAlias("managed")+ " = ?,";
		sql = sql + ' ' + RelationalUtil.getAlias("status")+ " = ?,";
		sql = sql + ' ' + RelationalUtil.getAlias("failureThreshold")+ " = ?,";
		sql = sql + ' ' + RelationalUtil.getAlias("failureCount")+ " = ?,";
		sql = sql + ' ' + RelationalUtil.getAlias("pollInterval")+ " = ?,";
		sql = sql + ' ' + RelationalUtil.getAlias("statusChangeTime")+ " = ?,";
		sql = sql + ' ' + RelationalUtil.getAlias("statusUpdateTime")+ " = ?,";
		sql = sql + ' ' + RelationalUtil.getAlias("tester")+ " = ?,";
		sql = sql + ' ' + RelationalUtil.getAlias("uClass")+ " = ?,";
		sql = sql + ' ' + RelationalUtil.getAlias("classname")+ " = ?,";
		sql = sql + ' ' + RelationalUtil.getAlias("webNMS")+ " = ?,";
		sql = sql + ' ' + RelationalUtil.getAlias("statusPollEnabled")+ " = ?,";
		sql = sql + ' ' + RelationalUtil.getAlias("isContainer")+ " = ?,";
		sql = sql + ' ' + RelationalUtil.getAlias("isGroup")+ " = ?" ;

		sql = sql + " where ("+ RelationalUtil.getAlias("name")+ "= ?" + " AND " + RelationalUtil.getAlias("ownerName") + " = ? )";
		psIDForUpdate = relapi.getPreparedStatementID(sql);

		sql = "delete from ManagedObject " ;
		sql = sql + " where (" + RelationalUtil.getAlias("name")+ "= ?" + " AND " + RelationalUtil.getAlias("ownerName") + " = ?";
		sql = sql + " )";
		psIDForDelete = relapi.getPreparedStatementID(sql);

		// Parent-group lookup: finds the GroupTable rows that list this object as a member and
		// returns each group's name and owner.
		sql = "select ";
		sql = sql + ' ' + RelationalUtil.getAlias("name") + ","  ;
		sql = sql + ' ' + RelationalUtil.getAlias("ownerName") + " from GroupTable " ;
		sql = sql + " where " + " ( " + RelationalUtil.getAlias("memberName")+ " = ?"  ;
		sql = sql + " AND " + RelationalUtil.getAlias("memberOwnerName")+ "= ?" + ")" ;
		psIDForGettingParentGroups = relapi.getPreparedStatementID(sql);

		
		// Group-member lookup, the reverse of the one above: finds rows where this object is the
		// group and returns each member's name and owner.
		sql = "select ";
		sql = sql + ' ' + RelationalUtil.getAlias("memberName") + ","  ;
		sql = sql + ' ' + RelationalUtil.getAlias("memberOwnerName") + " from GroupTable " ;
		sql = sql + " where ( " + RelationalUtil.getAlias("name") + " = ?" + " AND " + RelationalUtil.getAlias("ownerName") + " = ?" + ")";
		psIDForGettingGroupChilds = relapi.getPreparedStatementID(sql);
	
		// Contained-children lookup: selects the name and owner of every ManagedObject whose
		// parentKey equals one bound string.
		sql = "select " ;
		sql = sql+ RelationalUtil.getAlias("name") + "," + RelationalUtil.getAlias("ownerName") ;
		sql = sql+ " from ManagedObject where " +RelationalUtil.getAlias("parentKey") + " = ?" ;
		psIDForGettingContainedChildrenKeys = relapi.getPreparedStatementID(sql) ;
		   
		
		initialized = true;
	}

	/**
	 * Returns false and leaves the object untouched when props is null or has no name; otherwise
	 * sets the name first and then the whole property set.
	 */
	public boolean fillProperties(DBInterface dbi,
			Properties props)
	{
		ManagedObject mo = (ManagedObject) dbi;
		if (props == null || props.getProperty("name") == null)
		{
			return false;
		}
		mo.setName(props.getProperty("name"));
		mo.setProperties(props);
		return true;
	}

	/**
	 * keys[0] is the name and keys[1] the owner, and both are bound as given without db2str. The
	 * result holds one wrapper, or is empty if the statement is null or binding throws.
	 */
	public Vector getStatementsForGet(String[] keys)
	{
		Vector returnVector = new Vector();
		java.sql.PreparedStatement ps = null;
		PreparedStatementWrapper psw = relapi.fetchPreparedStatement(psIDForGet);
		ps = psw.getPreparedStatement();
		if(ps != null){
			try
			{
				ps.setString(1, keys[0]);
				ps.setString(2, keys[1]);
				returnVector.addElement(psw);
			}
			catch (SQLException sqe)
			{
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting prepared statement for ManagedObject ") + keys[0] , sqe);
			}
		}
		return returnVector;

	}
	/**
	 * Returns up to three wrappers: the parent-group lookup for every object, the member lookup
	 * only for groups, and the contained-children lookup only for containers. A failure in one
	 * lookup is logged and skipped without stopping the others.
	 */
	public Vector getCustomStatements(DBInterface dbi, String[] keys){

		ManagedObject mo = (ManagedObject) dbi;
        PreparedStatement preparedStatement = null ;
		Vector returnVector = new Vector() ;

        PreparedStatementWrapper psw = relapi.fetchPreparedStatement(psIDForGettingParentGroups) ;
        preparedStatement = psw.getPreparedStatement() ;
        if (preparedStatement != null){
            try{
		        	// The owner here comes from mo.getOwnerName(), not from keys[1] as in the
		        	// container lookup below.
		        	preparedStatement.setString(1, db2str(keys[0]));
        		preparedStatement.setString(2, db2str(mo.getOwnerName()));
        		returnVector.add(psw) ;
        	}
		catch(SQLException ex){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for RelationalManagedObject :") ,ex) ;	
			}
		}
			
		// An object counts as a group if it implements GroupInterface or if its isGroup flag is
		// set.
		if( (  mo instanceof GroupInterface) || (mo.getIsGroup() )){
          psw = relapi.fetchPreparedStatement(psIDForGettingGroupChilds);
          preparedStatement = psw.getPreparedStatement() ;
          if (preparedStatement != null){
            try{
        		preparedStatement.setString(1, db2str(keys[0]));
        		preparedStatement.setString(2, db2str(mo.getOwnerName()));
        		returnVector.add(psw) ;
        	}
		catch(SQLException ex){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for RelationalManagedGroupObject:") ,ex) ;	
			}
           }
			
		}

		if ((  mo instanceof ContainerInterface) || (mo.getIsContainer() )){
		  psw = relapi.fetchPreparedStatement(psIDForGettingContainedChildrenKeys) ;
		  preparedStatement = psw.getPreparedStatement() ;
		  if(preparedStatement != null){
			try{
                          // Builds the parent key compared against the parentKey column. With keys
                          // {"r1","admin"} the bound value is "r1\tadmin", and with {"r1",null} or
                          // {"r1","NULL"} it is just "r1".
                          String tempValue = db2str(keys[0]);
                          if(keys[1] != null && !keys[1].equalsIgnoreCase("NULL")){
                           tempValue = tempValue + "\t" + db2str(keys[1]);

                          }
				preparedStatement.setString(1,tempValue);
				returnVector.add(psw) ;
			}
			catch(SQLException se){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for RelationalManagedObject:"), se);
			}
		  }
			
		}
		return returnVector;
	}
	/**
	 * Left empty on purpose, as is the next overload; this class reads no custom tables through
	 * these two signatures.
	 */
	public void fillCustomProperties(DBInterface dbi, ResultSet rs, String customTableName)
	{
		//nothing to do since there is no custom tables
	}

	public void fillCustomProperties(DBInterface dbi, ResultSet rs, PreparedStatement pstmt)
	{
		//nothing to do since there is no custom tables
	}
        /**
         * The int argument is compared with the stored statement IDs, which decides which object
         * field the rows fill. The group and container branches also recheck the object's kind, so
         * a member or child result for a plain object is ignored.
         */
        public void fillCustomProperties(DBInterface dbi, ResultSet rs, int preparedstatementHashCode) {
                ManagedObject mo = (ManagedObject) dbi;
                if (preparedstatementHashCode == psIDForGettingParentGroups){
                   String groupName = "";
                   Vector groups = new Vector(10);
                   try{
                    // Each row gives a group name and owner, joined as "name\towner" unless the
                    // owner is null or the literal "NULL"; for example ("core","admin") becomes
                    // "core\tadmin".
                    while (rs.next()){
                       groupName = rs.getString(1) ;
                       if (rs.getString(2) != null && !rs.getString(2).equalsIgnoreCase("NULL")){
							groupName = groupName +"\t" +rs.getString(2);
                        }
                       groups.addElement(groupName);
                    }
                     // setGroupNames is reached only after every row has been read, so an
                     // exception partway leaves the object's earlier group names in place.
                     String groupNames[] = new String[groups.size()] ;
                     for (int i = 0 ; i < groups.size() ; i++)
                     {
                     groupNames[i] = (String)groups.elementAt(i) ;
                     }
                     mo.setGroupNames(groupNames) ;
                    }
               catch (Exception e){
                    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("fillCustomproperties RelationalManagedGroupObject Exception") + e , e);
               }
             }
                if(( mo instanceof GroupInterface ) || ( mo.getIsGroup() )){
            if(preparedstatementHashCode == psIDForGettingGroupChilds){
                    String childNames[] ;
                    String childName = "";
                    Vector childs = new Vector();
                    try{
                      // Member names use the same tab-joined form as the group names, with the
                      // owner left off when it is null or "NULL".
                      while(rs.next()){
                        childName = rs.getString(1);
                        if (rs.getString(2) != null && !rs.getString(2).equalsIgnoreCase("NULL")){
							childName = childName + "\t" + rs.getString(2);
						}
                        childs.addElement(childName);
                      }
                      childNames = new String[childs.size()];
                      for (int i = 0 ; i < childs.size() ; i++){
                        childNames[i] = (String)childs.elementAt(i);
                      }
                      mo.setGroupMembers(childNames);
                    }
                    catch(Exception e){
                      NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("fillCustomproperties RelationalManagedGroupObject Exception") + e , e);
                    }
			}
                }
           if( (mo instanceof ContainerInterface ) || (mo.getIsContainer()) ){
                  if(preparedstatementHashCode == psIDForGettingContainedChildrenKeys){
                     String childKey = "" ;
                     Vector childVector = new Vector();
                     try{
                        // Child keys are built in the same name-tab-owner form used as the bound
                        // parentKey value in getCustomStatements.
                        while(rs.next()){
                          childKey = rs.getString(1) ;
                          if(rs.getString(2) != null && !rs.getString(2).equalsIgnoreCase("NULL")){
                           childKey = childKey + "\t" + rs.getString(2);
						 }
							
                          childVector.addElement(childKey) ;
                        }
                       String childKeys[] = new String[childVector.size()];
                        for(int i =0;i < childVector.size();i++){
                                childKeys[i] = (String)childVector.elementAt(i);
                        }
                        // Like the branches above, the array replaces the object's children keys
                        // only when the whole result set has been read without error.
                        mo.setChildrenKeys(childKeys) ;
                     }
            catch(Exception e){
                      NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("fillCustomproperties RelationalManagedObject Exception") + e, e);     
            }
                  }
           }
			
        }

	/**
	 * Reads every value from mo.getProperties(). Status, failureThreshold, failureCount and
	 * pollInterval go through Integer.parseInt, so a missing or non-numeric value throws
	 * NumberFormatException, which the SQLException catch does not handle.
	 */
	public Vector getStatementsForAdd(DBInterface dbi)
	{
		ManagedObject mo = (ManagedObject) dbi;
		java.sql.PreparedStatement ps = null;
		Properties props = null;
		Vector returnVector = new Vector();
		PreparedStatementWrapper psw = relapi.fetchPreparedStatement(psIDForAdd);
		ps = psw.getPreparedStatement();
		if(ps != null){
			props = mo.getProperties();
			try
			{
					// Parameter order follows the positional insert, including ownerName at 16
					// between webNMS and statusPollEnabled.
					ps.setString(1, db2str(props.getProperty("name")));
					ps.setString(2, db2str(props.getProperty("displayName")));
					ps.setString(3, db2str(props.getProperty("parentKey")));
					ps.setString(4, db2str(props.getProperty("type")));
					ps.setString(5, db2str(props.getProperty("managed")));
					ps.setInt(6, Integer.parseInt(props.getProperty("status")));
					ps.setInt(7, Integer.parseInt(props.getProperty("failureThreshold")));
					ps.setInt(8, Integer.parseInt(props.getProperty("failureCount")));
					ps.setInt(9, Integer.parseInt(props.getProperty("pollInterval")));
					ps.setString(10, db2str(props.getProperty("statusChangeTime")));
					ps.setString(11, db2str(props.getProperty("statusUpdateTime")));
					ps.setString(12, db2str(props.getProperty("tester")));
					ps.setString(13, db2str(props.getProperty("uClass")));
					ps.setString(14, db2str(props.getProperty("classname")));
					ps.setString(15, db2str(props.getProperty("webNMS")));
					ps.setString(16, db2str(props.getProperty("ownerName")));
					ps.setString(17, db2str(props.getProperty("statusPollEnabled")));
					ps.setString(18, db2str(props.getProperty("isContainer")));
					ps.setString(19, db2str(props.getProperty("isGroup")));

					returnVector.addElement(psw);
			}
			catch (SQLException sqe)
			{
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for ManagedObject:") + sqe, sqe);
			}
		}
		return returnVector;
	}

	/**
	 * Unlike add and update, the key comes from mo.getName() and mo.getOwnerName() rather than
	 * from the property set.
	 */
	public Vector getStatementsForDelete(DBInterface dbi)
	{
		ManagedObject mo = (ManagedObject) dbi;
		Vector returnVector = new Vector();
		java.sql.PreparedStatement ps = null;
		PreparedStatementWrapper psw = relapi.fetchPreparedStatement(psIDForDelete);
		ps = psw.getPreparedStatement();
		if(ps != null){
			try
			{
				ps.setString(1, db2str(mo.getName()));
				ps.setString(2, db2str(mo.getOwnerName()));
				returnVector.addElement(psw);
			}
			catch (SQLException sqe)
			{
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for ManagedObject:"), sqe);
			}
		}
		return returnVector;
	}

	/**
	 * The same numeric-property rule as in getStatementsForAdd applies here: the four int columns
	 * must parse, or the call throws.
	 */
	public Vector getStatementsForUpdate(DBInterface dbi)
	{
		ManagedObject mo = (ManagedObject) dbi;
		Vector returnVector = new Vector();
		java.sql.PreparedStatement ps = null;
		Properties props = null;
		PreparedStatementWrapper psw = relapi.fetchPreparedStatement(psIDForUpdate);
		ps = psw.getPreparedStatement();
		if(ps != null){
			props = mo.getProperties();
			try
			{
					ps.setString(1, db2str(props.getProperty("displayName")));
					ps.setString(2, db2str(props.getProperty("parentKey")));
					ps.setString(3, db2str(props.getProperty("type")));
					ps.setString(4, db2str(props.getProperty("managed")));
					ps.setInt(5, Integer.parseInt(props.getProperty("status")));
					ps.setInt(6, Integer.parseInt(props.getProperty("failureThreshold")));
					ps.setInt(7, Integer.parseInt(props.getProperty("failureCount")));
					ps.setInt(8, Integer.parseInt(props.getProperty("pollInterval")));
					ps.setString(9, db2str(props.getProperty("statusChangeTime")));
					ps.setString(10, db2str(props.getProperty("statusUpdateTime")));
					ps.setString(11, db2str(props.getProperty("tester")));
					ps.setString(12, db2str(props.getProperty("uClass")));
					ps.setString(13, db2str(props.getProperty("classname")));
					ps.setString(14, db2str(props.getProperty("webNMS")));
					ps.setString(15, db2str(props.getProperty("statusPollEnabled")));
					ps.setString(16, db2str(props.getProperty("isContainer")));
					ps.setString(17, db2str(props.getProperty("isGroup")));

					// Name and owner go last because they fill the where clause rather than the
					// set list, and they pick the single row to change.
					ps.setString(18, db2str(props.getProperty("name")));
					ps.setString(19, db2str(props.getProperty("ownerName")));
					
				
				returnVector.addElement(psw);
			}
			catch (SQLException sqe)
			{
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for ManagedObject:") + sqe, sqe);
			}
		}
		return returnVector;
	}
}
