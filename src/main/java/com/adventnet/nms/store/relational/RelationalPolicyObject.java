/*
 * Stores policy objects in relational tables: one PolicyObject row keyed by name, plus child rows
 * in PolicyActionCondition (one per action key, holding the action and condition class names) and
 * PolicyScheduleTime (one "day-value" string per scheduled value). init builds every SQL string
 * once and keeps the prepared-statement IDs in static fields shared by all instances; every other
 * method fetches wrappers by those IDs, so init must run first. getStatementsForAdd,
 * getStatementsForUpdate and getStatementsForDelete bind the main-table statement and hand it back
 * for the caller to run, but they execute the child-table statements at once themselves.
 * fillProperties rebuilds an object from a properties row, reloads its action/condition pairs by
 * reflection and, for non-periodic policies, rebuilds the schedule as a 7- or 31-slot vector of
 * sorted integer lists.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.policydb.PeriodicPolicyObject;
import com.adventnet.management.policydb.PolicyAction;
import com.adventnet.management.policydb.PolicyCondition;
import com.adventnet.management.policydb.PolicyObject;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Persistence mapping for PolicyObject and PeriodicPolicyObject; every DBInterface argument is
 * cast to PolicyObject, so any other type raises ClassCastException.
 */
public class RelationalPolicyObject extends RelationalObject
{
	/**
	 * IDs returned by relapi.getPreparedStatementID; the SQL text lives with the RelationalAPI and
	 * these ints are only handles passed to fetchPreparedStatement.
	 */
	private static int preparedStatementForGet;
	
	private static int preparedStatementForAdd;

	private static int preparedStatementForDelete;

	private static int preparedStatementForUpdate;

	private static int preparedStatementForActionConditionAdd;

	private static int preparedStatementForActionConditionUpdate;

	private static int preparedStatementForActionConditionDelete;

	private static int preparedStatementForActionConditionGet;

	private static int preparedStatementForScheduleTimeAdd;

	private static int preparedStatementForScheduleTimeGet;

	private static int preparedStatementForScheduleTimeDelete;

	/**
	 * Static, so the statements are registered once for all instances rather than once per object.
	 */
	private static boolean initialized = false;

	public void init(RelationalAPI relapi)
	{
		// super.init runs even when already initialized, so each new instance still gets its own
		// relapi before the early return.
		super.init(relapi);
		if (initialized) { return; }

		StringBuffer getStatementBuf = new StringBuffer();
		// Rows are looked up by the aliased name column only; getStatementsForGet binds keys[0] as
		// the single parameter.
		getStatementBuf.append("select * from PolicyObject where ( ");
		getStatementBuf.append("( ");
		getStatementBuf.append(RelationalUtil.getAlias("name"));
		getStatementBuf.append(" = ? )");
		getStatementBuf.append(")");

		preparedStatementForGet = relapi.getPreparedStatementID(getStatementBuf.toString());
		// Positional insert with no column list, so the six bindings in getStatementsForAdd must
		// follow the table's column order: name, groupName, status, period, customizer, helpURL.
		String statementForAdd = "insert into PolicyObject values (  ?, ?, ?, ?, ?, ? )";
		preparedStatementForAdd = relapi.getPreparedStatementID(statementForAdd);

		StringBuffer updateStatementBuf = new StringBuffer();
		updateStatementBuf.append("update PolicyObject set ");
		updateStatementBuf.append(RelationalUtil.getAlias("groupName"));
		updateStatementBuf.append(" = ?,");
		updateStatementBuf.append(RelationalUtil.getAlias("status"));
		updateStatementBuf.append(" = ?,");
		updateStatementBuf.append(RelationalUtil.getAlias("period"));
		updateStatementBuf.append(" = ?,");
		updateStatementBuf.append(RelationalUtil.getAlias("policyObjectCustomizer"));
		updateStatementBuf.append(" = ?,");
		updateStatementBuf.append(RelationalUtil.getAlias("helpURL"));
		updateStatementBuf.append(" = ?");
		// name is the last placeholder, so getStatementsForUpdate binds it as parameter 6 after
		// the five SET values.
		updateStatementBuf.append(" where ( ");
		updateStatementBuf.append("( ");
		updateStatementBuf.append(RelationalUtil.getAlias("name"));
		updateStatementBuf.append(" = ? )");
		updateStatementBuf.append(")");
		
		preparedStatementForUpdate = relapi.getPreparedStatementID(updateStatementBuf.toString());

		StringBuffer deletePStmtBuf = new StringBuffer();
		deletePStmtBuf.append("delete from PolicyObject where ( ( ");
		deletePStmtBuf.append(RelationalUtil.getAlias("name"));
		deletePStmtBuf.append(" = ? )");
		deletePStmtBuf.append(")");

		preparedStatementForDelete = relapi.getPreparedStatementID(deletePStmtBuf.toString());
			
		// PolicyActionCondition
		
		String addStmtForActionCondition = "insert into PolicyActionCondition values (  ?, ?, ?, ?  )";

		// Four values per row: policy name, action key, action class name and condition class
		// name, as bound in addPolicyActionCondition.
		preparedStatementForActionConditionAdd = relapi.getPreparedStatementID(addStmtForActionCondition);
	
		String updateStmtForActionCondition = "update PolicyActionCondition set " + RelationalUtil.getAlias("POLICYACTION") + " = ? , " + RelationalUtil.getAlias("POLICYCONDITION") + " = ? where " + RelationalUtil.getAlias("NAME") + " = ? " + RelationalUtil.and + RelationalUtil.getAlias("OBJKEY") + " = ?";

		preparedStatementForActionConditionUpdate = relapi.getPreparedStatementID(updateStmtForActionCondition);

		String deletePreparedStatementForActionCondition = " delete from PolicyActionCondition where " + RelationalUtil.getAlias("NAME") + " = ? ";

		preparedStatementForActionConditionDelete = relapi.getPreparedStatementID(deletePreparedStatementForActionCondition);
		
		// The columns come back as key, action class, condition class; fillPolicyActionCondition
		// reads them by position 1, 2, 3.
		String getPreparedStatementForActionCondition = " select " + RelationalUtil.getAlias("OBJKEY") + " , " + RelationalUtil.getAlias("POLICYACTION") + " , " + RelationalUtil.getAlias("POLICYCONDITION") + " from PolicyActionCondition where " + RelationalUtil.getAlias("NAME") + " = ?" ;

		preparedStatementForActionConditionGet = relapi.getPreparedStatementID(getPreparedStatementForActionCondition);
		
		// Parameter 1 is the time key string such as "mon-30", and parameter 2 is the policy name,
		// matching addScheduleTime.
		String prepStmtForScheduleTimeAdd = "insert into PolicyScheduleTime values (  ?, ? )";
		
		preparedStatementForScheduleTimeAdd = relapi.getPreparedStatementID(prepStmtForScheduleTimeAdd);

		String prepStmtForScheduleTimeDelete = " delete from PolicyScheduleTime where " + RelationalUtil.getAlias("name") +" = ?";

		preparedStatementForScheduleTimeDelete = relapi.getPreparedStatementID(prepStmtForScheduleTimeDelete);
		
		String prepStmtForScheduleTimeGet = " select " + RelationalUtil.getAlias("timeKey") + " from PolicyScheduleTime where " + RelationalUtil.getAlias("name") + " = ? " ;

		preparedStatementForScheduleTimeGet = relapi.getPreparedStatementID(prepStmtForScheduleTimeGet);
		// The flag is set only after every ID field has been assigned.
		initialized = true;
	}

	public boolean fillProperties(DBInterface dbobj, Properties prop)
	{
		NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("POLICY DEBUG :In fillProperties of RelationalPolicyObject dbobj =") + dbobj + " " + NmsUtil.GetString("Prop = ") + prop, 4);
		PolicyObject po = (PolicyObject) dbobj;
		// Without a name no row can be identified, so the method reports failure and leaves the
		// object unchanged.
		if (prop == null || prop.getProperty("name") == null)
		{
			return false;
		}
		po.setName(prop.getProperty("name"));
		// A non-periodic policy never receives a period property; getStatementsForAdd and
		// getStatementsForUpdate then fall back to -1 when writing it.
		if (!(po instanceof PeriodicPolicyObject))
		{		
			prop.remove("period");
		}
		po.setProperties(prop);
		// Child-table failures are logged, not rethrown, so the method still returns true with
		// whatever parts were loaded.
		try
		{
			fillPolicyActionCondition(po); 
		}
		catch(NmsStorageException e)
		{
			NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error while setting PolicyAction and PolicyCondition"), e);
		}
		try
		{
			if (!(po instanceof PeriodicPolicyObject))
			{
				fillScheduleTimeVector(po);
			}
		}
		catch(NmsStorageException ex)
		{
			NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error while setting schedule time in RelationalPolicyObject"), ex);		
		}
		
		NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("POLICY DEBUG : End of fill properties in RelationalPolicyObject"), 4);
		return true;
	}

	private void fillPolicyActionCondition(PolicyObject po) throws NmsStorageException
	{
		ResultSet rs = null;
		// The wrapper is handed back in the finally block, so it is returned on success and on
		// every exception path.
		PreparedStatementWrapper getWrapper = this.relapi.fetchPreparedStatement(preparedStatementForActionConditionGet);
		try
		{
			String name = po.getName();
			PreparedStatement pstmt = getWrapper.getPreparedStatement();
			pstmt.setString(1, name);
			rs = relapi.executeQuery(pstmt);
			while (rs.next())
			{
				// The action key column is read and discarded; the pair is added without it.
				rs.getString(1);
				String actionClassName = rs.getString(2);
				String conditionClassName = rs.getString(3);
				// Each class needs a public no-arg constructor; a missing class or failed cast
				// ends the loop, but pairs added before it stay on the object.
				PolicyAction pa = (PolicyAction) Class.forName(actionClassName).newInstance();
				PolicyCondition pc = (PolicyCondition) Class.forName(conditionClassName).newInstance();
				po.addPolicyActionAndCondition(pa, pc);
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Exception in fillPolicyActionCondition method "), e);
		}
		finally
		{
			closeResultSet(rs);
			this.relapi.returnPreparedStatement(getWrapper);
		}
	}

	private void fillScheduleTimeVector(PolicyObject po) throws NmsStorageException
	{
		ResultSet rs = null;
		PreparedStatementWrapper wrapper = this.relapi.fetchPreparedStatement(preparedStatementForScheduleTimeGet);
		try
		{
			String name = po.getName();
			PreparedStatement pstmt = wrapper.getPreparedStatement();
			pstmt.setString(1, name);
			rs = relapi.executeQuery(pstmt);
			Vector elements = new Vector();
			while (rs.next())
			{
				String element = rs.getString(1);
				elements.addElement(element);
			}
			// With no rows the object keeps its current time vector; returning here also keeps the
			// converter from reading elementAt(0) of an empty vector.
			if (elements.size() == 0)
			{
				return;
			}

			NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("POLICY DEBUG : in fillScheduleTimeVector Elements got from databse") + elements, 4);

			Vector timevector = convertDatabaseEntriesIntoRequiredFormat(elements);
			po.setTimeVector(timevector);
		}
		catch (Exception e)
		{
			// Unlike fillPolicyActionCondition, errors here are rethrown, and fillProperties
			// catches and logs them.
			throw new NmsStorageException(NmsUtil.GetString("Exception in fillScheduleTimeVector "), e);
		}
		finally
		{
			closeResultSet(rs);
			this.relapi.returnPreparedStatement(wrapper);
		}
	}

	// Entries are "<day>-<value>", where day is a weekday name ("sun".."sat") or a day of month (1..31)
	public Vector convertDatabaseEntriesIntoRequiredFormat(Vector elements)
	{
		// The layout is decided from the first entry alone; the later entries are assumed to use
		// the same kind of key.
		String firstentry = (String)elements.elementAt(0);
		String temp;
		int index;
		int i;
		boolean isweekbasedsystem = true;
		Vector timevector = new Vector();
		int maxvec = 31;
		try
		{
			// If the prefix before "-" parses as an integer, the layout is day-of-month with 31
			// slots; otherwise any failure, including a missing "-", leaves the weekday layout
			// with 7 slots. For example, "15-30" gives 31 slots and "mon-30" gives 7.
			temp = firstentry.substring(0,firstentry.indexOf("-"));
			Integer.parseInt(temp);
			isweekbasedsystem = false;
		}
		catch(Exception e)
		{
			maxvec = 7;
		}
		// Every slot starts as an empty Vector, so slots with no entries are still present and
		// non-null.
		for(i=0;i < maxvec;i++)
		{
			timevector.addElement(new Vector());
		}
		Enumeration enumerate = elements.elements();
		while(enumerate.hasMoreElements())
		{
			String element = (String)enumerate.nextElement();
			index = element.indexOf("-");
			// Splits at the first "-": "tue-45" gives key "tue" and value "45".
			insertElementIntoVector(timevector,isweekbasedsystem,element.substring(0,index),element.substring(index+1));
		}
		return timevector;
	}
	
	private void insertElementIntoVector(Vector timevector,boolean isweekbasedsystem ,String keyIndex,String valueIndex) {
		// The value part must be a decimal integer, or NumberFormatException propagates to the
		// caller.
		Integer valueObject = new Integer(valueIndex);
		int value = valueObject.intValue();
		int index=0;
		Vector v = null;
		if(isweekbasedsystem)
		{
			// An unknown weekday name maps to -1, and elementAt(-1) then throws.
			index = getCorrectIndexForWeekBasedSystem(keyIndex);
			v = (Vector)timevector.elementAt(index);
		}
		else
		{
			index = Integer.parseInt(keyIndex);
			// Day-of-month keys run from 1 to 31 and map to slots 0 to 30; 0 or anything above 31
			// throws ArrayIndexOutOfBoundsException.
			v = (Vector)timevector.elementAt(index-1);
		}
		int size = v.size();
		if(size == 0)
		{
			v.addElement(valueObject);
			return;
		}
		// This is an insertion sort step that keeps each slot ascending: inserting 10 into [5, 20]
		// stops at i=1 and gives [5, 10, 20]. Equal values land after the existing ones, and
		// duplicates are kept.
		for(int i =0;i < size;i++)
		{
			Integer integerObject = (Integer)v.elementAt(i);
			if((integerObject).intValue() > value)
			{
				v.insertElementAt(valueObject,i);
				return;
			}
		}
		v.addElement(valueObject);
	}

	/**
	 * Case-insensitive, Sunday-first numbering from 0 to 6, which is the inverse of getTimeKey's
	 * weekday branch.
	 */
	private int getCorrectIndexForWeekBasedSystem(String Index)
	{

		if(Index.equalsIgnoreCase("sun"))
		{
			return 0;
		}
		else if(Index.equalsIgnoreCase("mon"))
		{
			return 1;
		}
		else if(Index.equalsIgnoreCase("tue"))
		{
			return 2;
		}
		else if(Index.equalsIgnoreCase("wed"))
		{
			return 3;
		}
		else if(Index.equalsIgnoreCase("thu"))
		{
			return 4;
		}
		else if(Index.equalsIgnoreCase("fri"))
		{
			return 5;
		}
		else if(Index.equalsIgnoreCase("sat"))
		{
			return 6;
		}
		return -1;

	}

	/**
	 * Only keys[0] is used. The bound wrapper is returned for the caller to execute, and the
	 * vector is empty if the statement is null or binding fails.
	 */
	public Vector getStatementsForGet(String[] keys)
	{
		Vector getStatements = new Vector();
		PreparedStatementWrapper wrapper = relapi.fetchPreparedStatement(preparedStatementForGet);
		PreparedStatement pstmt = wrapper.getPreparedStatement();
		if(pstmt != null) {
			try {
				pstmt.setString(1, keys[0]);
				getStatements.addElement(wrapper);
			} catch(SQLException e) {
				System.err.println(NmsUtil.GetString("Exception setting prepared statement for ") + " " + NmsUtil.GetString("PolicyObject :") + keys[0] + ":" + e);
			}
		}
		return getStatements;
	}

	/**
	 * The policy row needs no extra queries, so the custom-statement hooks below do nothing.
	 */
	public Vector getCustomStatements(DBInterface dbobj, String[] keys)  
	{
		return new Vector();
	}
	
	public void fillCustomProperties(DBInterface dbobj, ResultSet rs, String statement) 
	{
	}

	public void fillCustomProperties(DBInterface dbobj, ResultSet rs, PreparedStatement pstmt) 
	{
    	}
	
	public void fillCustomProperties(DBInterface dbobj, ResultSet rs, int statement) 
	{
	}
	
	public Vector getStatementsForAdd(DBInterface dbobj)
	{
		PolicyObject po = (PolicyObject) dbobj;
		Vector addStatements = new Vector();
		PreparedStatementWrapper wrapper = relapi.fetchPreparedStatement(preparedStatementForAdd);
		PreparedStatement pstmt = wrapper.getPreparedStatement();
		if (pstmt != null) {
			Properties prop = po.getProperties();
			try {
				pstmt.setString(1, db2str(prop.getProperty("name")));
				pstmt.setString(2, db2str(prop.getProperty("groupName")));
				// status must be present and numeric; otherwise the exception is caught below
				// before the wrapper is added, and the returned vector is empty.
				pstmt.setInt(3, Integer.parseInt(prop.getProperty("status")));
				pstmt.setInt(4, Integer.parseInt(prop.getProperty("period","-1")));
				pstmt.setString(5, db2str(prop.getProperty("policyObjectCustomizer")));
				pstmt.setString(6, db2str(prop.getProperty("helpURL")));
				// The main insert is queued before the child rows are written, so a child failure
				// is only printed and the main insert is still returned.
				addStatements.addElement(wrapper);
				NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("POLICY DEBUG : In RelationalPolicyObject ") + preparedStatementForAdd, 4);
				// The child inserts run immediately, before the caller executes the returned
				// PolicyObject insert.
				addPolicyActionCondition(po);
				if (!(po instanceof PeriodicPolicyObject))
				{
				}
				// addScheduleTime returns at once when the object has no time vector.
				addScheduleTime(po);
			}
			catch (Exception e)
			{
				System.err.println(NmsUtil.GetString("Exception setting preparedStatement for ") + " " + NmsUtil.GetString("PolicyObject :") + e);
				e.printStackTrace();
			}
		}
		return addStatements;
	}

	private void addPolicyActionCondition(PolicyObject po) throws NmsStorageException
	{
		try
		{
			String name = po.getName();
			PreparedStatementWrapper wrapper = this.relapi.fetchPreparedStatement(preparedStatementForActionConditionAdd);
			PreparedStatement pstmt = wrapper.getPreparedStatement();
			// One row per action key; the action and the condition are both looked up with that
			// same key, and the single statement is rebound on each pass.
			Enumeration penum = (po.getActionKeys()).elements();
			while (penum.hasMoreElements())
			{
				String action = (String)penum.nextElement();
				String puca = (po.getPolicyAction(action)).getClass().getName();
				String pucc = (po.getPolicyCondition(action)).getClass().getName();
				if (pstmt != null)
				{
					pstmt.setString(1, db2str(name));
					pstmt.setString(2, action);
					pstmt.setString(3, puca);
					pstmt.setString(4, pucc);
					executePreparedStatement(pstmt);
				}
			}
			this.relapi.returnPreparedStatement(wrapper);
		}
		catch (Exception e)
		{
			throw new NmsStorageException(NmsUtil.GetString("Exception in addPolicyActionCondition "), e);
		}
	}

	private void addScheduleTime(PolicyObject po) throws NmsStorageException
	{
		try
		{
			Vector timevector = po.getTimeVector();
			String name = po.getName();
			// Nothing is written when there is no schedule, so an absent and an empty time vector
			// are stored alike, as no rows.
			if (timevector == null || timevector.size() == 0)
			{
				return;
			}
			// A vector whose size is neither 7 nor 31 makes the conversion return null; the
			// exception from using it is wrapped in NmsStorageException.
			Vector scheduletimes = convertExistingTimeVectorIntoNewFormat(po.getTimeVector());
			PreparedStatementWrapper wrapper = this.relapi.fetchPreparedStatement(preparedStatementForScheduleTimeAdd);
			PreparedStatement pstmt = wrapper.getPreparedStatement();
			if (pstmt != null)
			{
				Enumeration enumerate = scheduletimes.elements();
				while(enumerate.hasMoreElements())
				{
					pstmt.setString(1, (String)enumerate.nextElement());
					pstmt.setString(2, name);
					executePreparedStatement(pstmt);
				}
			}
			this.relapi.returnPreparedStatement(wrapper);
		}
		catch (Exception e)
		{
			throw new NmsStorageException(NmsUtil.GetString("Exception in addScheduleTime"), e);
		}
	}

	private Vector convertExistingTimeVectorIntoNewFormat(Vector oldvector)
	{
		boolean isweekbasedsytem = true;
		Vector newvector = new Vector();
		// The slot count selects the key style: 31 slots use day numbers and 7 slots use weekday
		// names.
		if(oldvector.size() == 31)
		{
			isweekbasedsytem = false;
		}
		else if(oldvector.size() != 7)
		{
			System.err.println(NmsUtil.GetString("unknown format in timeVector ") + oldvector);
			return null;
		}
		for(int i =0;i < oldvector.size();i++)
		{
			Vector entry = (Vector)oldvector.elementAt(i);
			// Null slots are skipped, while empty slots simply produce no entries.
			if(entry == null)
			{
				continue;
			}
			String key = getTimeKey(i,isweekbasedsytem);
			Enumeration enumerate = entry.elements();
			while(enumerate.hasMoreElements())
			{
				Integer Value =(Integer) enumerate.nextElement();
				// For example, weekly slot 2 holding 30 becomes "tue-30", and monthly slot 14
				// holding 5 becomes "15-5", which convertDatabaseEntriesIntoRequiredFormat parses
				// back into the same slot.
				String dbentry = key + Value.intValue();
				newvector.addElement(dbentry);
			}
		}
		return newvector;

	}

	private String getTimeKey(int index,boolean isweekbasedsystem)
	{
		String key = null;
		if(isweekbasedsystem)
		{
			switch(index)
			{
				case 0:
					key = "sun-";
					break;
				case 1:
					key = "mon-";
				    break;
			     	case 2:
			     		key = "tue-";
			     		break;
			     	case 3:
			     		key = "wed-";
			         	break;
				case 4:
					key = "thu-";
					break;
				case 5:
					key = "fri-";
					break;
				case 6:
					key = "sat-";
					break;

			}
		}
		else
		{
			// Slot index is zero-based but stored days are one-based, so index 0 becomes "1-".
			key = (index + 1 ) + "-";
		}
		return key;
	}

	public Vector getStatementsForDelete(DBInterface dbobj)
	{
		// Only the main-table delete is returned; the child deletes below run immediately, before
		// the caller executes it.
		PolicyObject po = (PolicyObject) dbobj;
		Vector deleteStatements = new Vector();
		PreparedStatementWrapper wrapper = relapi.fetchPreparedStatement(preparedStatementForDelete);
		PreparedStatement pstmt = wrapper.getPreparedStatement();
		if (pstmt != null)
		{
			try
			{
				pstmt.setString(1, db2str(po.getName()));
				deleteStatements.addElement(wrapper);
			}
			catch (SQLException e)
			{
				System.err.println(NmsUtil.GetString("Exception setting preparedStatement for ") + " " + NmsUtil.GetString("PolicyObject :") + e);
			}
		}
		try
		{
			deletePolicyActionCondition(po);
		}
		catch(NmsStorageException e)
		{
			NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Exceotion in deleting PolicyAction and PolicyCondition"), e);
		}
		try
		{
			// Schedule rows are removed only for non-periodic policies, matching fillProperties,
			// which loads them only for those.
			if (!(po instanceof PeriodicPolicyObject))
			{
				deleteScheduleTime(po);
			}
		}
		catch(NmsStorageException e)
		{
			NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Exceotion in deleting schedule time elements"),e);
		}
		return deleteStatements;
	}

	private void deletePolicyActionCondition(PolicyObject po) throws NmsStorageException
	{
		try
		{
			String name = po.getName();
			PreparedStatementWrapper wrapper = this.relapi.fetchPreparedStatement(preparedStatementForActionConditionDelete);
			PreparedStatement pstmt = wrapper.getPreparedStatement();
			if (pstmt != null)
			{
				pstmt.setString(1, db2str(name));
				executePreparedStatement(pstmt);
			}
			this.relapi.returnPreparedStatement(wrapper);
		}
		catch (Exception e)
		{
			throw new NmsStorageException(NmsUtil.GetString("Exception in deletePolicyActionCondition "), e);
		}
	}
	
	private void deleteScheduleTime(PolicyObject po) throws NmsStorageException
	{
		try
		{
			String name = po.getName();
			PreparedStatementWrapper wrapper = this.relapi.fetchPreparedStatement(preparedStatementForScheduleTimeDelete);
			PreparedStatement pstmt = wrapper.getPreparedStatement();
			if (pstmt != null)
			{
				pstmt.setString(1, name);
				executePreparedStatement(pstmt);
			}
			this.relapi.returnPreparedStatement(wrapper);
		}
		catch (Exception e)
		{
			throw new NmsStorageException(NmsUtil.GetString("Exception in deleteScheduleTime"), e);
		}
	}

	public Vector getStatementsForUpdate(DBInterface dbobj) {
		PolicyObject po = (PolicyObject) dbobj;
		Vector updateStatements = new Vector();
		PreparedStatementWrapper wrapper = relapi.fetchPreparedStatement(preparedStatementForUpdate);
		PreparedStatement pstmt = wrapper.getPreparedStatement();
		if (pstmt != null) {
			Properties prop = po.getProperties();
			try {
				// Parameters 1 to 5 are the SET columns in init's order, and parameter 6 is the
				// name in the WHERE clause.
				pstmt.setString(1, db2str(prop.getProperty("groupName")));
				pstmt.setInt(2, Integer.parseInt(prop.getProperty("status")));
				pstmt.setInt(3, Integer.parseInt(prop.getProperty("period", "-1")));
				pstmt.setString(4, db2str(prop.getProperty("policyObjectCustomizer")));
				pstmt.setString(5, db2str(prop.getProperty("helpURL")));
				pstmt.setString(6, db2str(prop.getProperty("name")));

				updateStatements.addElement(wrapper);
				// Child rows are replaced, not updated in place, and run now, while the main
				// update waits for the caller.
				updatePolicyActionCondition(po);
				if (!(po instanceof PeriodicPolicyObject))
				{
					updateScheduleTime(po);
				}
			} catch(Exception e) {
				System.err.println(NmsUtil.GetString("Exception setting preparedStatement for ") + " " + NmsUtil.GetString("PolicyObject :") + e);
				e.printStackTrace();
			}
		}
		return updateStatements;
	}

	private void updatePolicyActionCondition(PolicyObject po) throws NmsStorageException
	{
		// Deletes every pair for the name and then reinserts the current set; if the insert fails,
		// the old rows are already gone.
		deletePolicyActionCondition(po);
		
		addPolicyActionCondition(po);
	}

	private void updateScheduleTime(PolicyObject po) throws NmsStorageException
	{
		deleteScheduleTime(po);
		addScheduleTime(po);
	}
	
	//For executing the statements
	private void executePreparedStatement(PreparedStatement pstmt ) throws NmsStorageException,UserTransactionException
	{
		// A null statement is logged at level 1 instead of executed, so callers carry on without
		// an exception.
		if (pstmt != null)
		{
			relapi.executeUpdate(pstmt);
		}
		else
		{
			NmsLogMgr.POLICYERR.log(NmsUtil.GetString("PreparedStatement is null. Can not execute"), 1);
		}
	}
	
	private void closeResultSet(ResultSet rs)
	{
		try
		{
			// rs is still null when executeQuery threw before assignment; that case is logged
			// rather than failing.
			if (rs != null)
			{
				rs.close();
			}
			else
			{
				NmsLogMgr.POLICYERR.log(NmsUtil.GetString("Result set is null. Can not close it"), 1);
			}
		}
		catch (Exception e)
		{
			// Close errors are only logged, so the caller's finally block still goes on to return
			// its wrapper.
			NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error while closing result set "), e);
		}
	}
}
