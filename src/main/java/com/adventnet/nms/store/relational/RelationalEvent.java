package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Persists Event objects in the Event table, keyed by the integer id. Updates are not supported.
 */
public class RelationalEvent extends RelationalObject {

	/**
	* Prepared statement IDs for the get, add and delete operations
	* of an Event object
	*/	
	int preparedStatementForGetID;
	int preparedStatementForAddID;
	int preparedStatementForDeleteID;		
	/**
	* This method initialises the object and gets the meta data from RelationalUtil
	*/

	public void init(RelationalAPI api){

		super.init(api);
		// The metadata must be loaded before getInsertString runs, because the insert SQL is built
		// from its column list.
		metaData = RelationalUtil.getMetaData("Event");

		/**
		* Prepared statement IDs for get, add and delete.
		* Store the prepared statements which will be used 
		* for the get, add and delete operations of an event object.
		*/	

		String getSQLString = "select * from Event ";
		getSQLString += " where (";
		getSQLString += RelationalUtil.getAlias("id")	;
		getSQLString += " = ? )";

		preparedStatementForGetID = api.getPreparedStatementID(getSQLString);	

		// The column count of the insert comes from the metadata. For example, 5 columns produce
		// "INSERT INTO Event VALUES (?,?,?,?,? )".
		preparedStatementForAddID = api.getPreparedStatementID(getInsertString());

		String deleteSQLString = "delete from Event ";
		deleteSQLString += " where (";
		deleteSQLString += RelationalUtil.getAlias("id")	;
		deleteSQLString += "= ? )";
	
		preparedStatementForDeleteID = api.getPreparedStatementID(deleteSQLString);
	}
	

	/** 
	* Returns the get prepared statement with the event id set.
	* @param criteria array whose first element is the event id
	* @return Vector of PreparedStatementWrapper object
	*/

	public Vector getStatementsForGet(String[] criteria){

		Vector transactionObjects = new Vector();
		PreparedStatementWrapper pss = relapi.fetchPreparedStatement(preparedStatementForGetID);
		PreparedStatement ps = pss.getPreparedStatement();
		if(ps!=null){
			try{
				// criteria[0] must be a decimal integer. Otherwise NumberFormatException
				// propagates, since only SQLException is caught.
				ps.setInt(1, Integer.parseInt(criteria[0]));
				transactionObjects.addElement(pss);
			}
			catch(SQLException ex){
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception setting prepared statement for ")+"Event "+criteria[0]+":"+ex,null);
			}

		}

		return transactionObjects;
	}
	/**
	* This method will set a property element into Event object.
	* @param row DBInterface
	* @param rowProps Properties object, which must contain the event id
	*/
	public boolean fillProperties(DBInterface row, Properties rowProps){
		Event event = (Event)row;
		if(rowProps!=null && rowProps.getProperty("id")!=null){
			// The id must parse as an int. A non-numeric id throws instead of returning false.
			event.setId(Integer.parseInt(rowProps.getProperty("id")));
			event.setProperties(rowProps);
			return true ;
		}
		return false;
	}		
	
	public Vector getCustomStatements(DBInterface dbi, String[] criteria)	{
		Vector list = new Vector();
		return list ;
	}

	public void fillCustomProperties(DBInterface dbi,ResultSet resultset, String tableName){
	}

	public void fillCustomProperties(DBInterface dbi,ResultSet resultset, PreparedStatement preparedStatement){
	}

	public void fillCustomProperties(DBInterface dbi,ResultSet resultset, int preparedStatementID){
	}

	/**
	* Returns the insert prepared statement with the event's values set.
	* If setting the values fails, the returned Vector is empty.
	* @param row  DBInterface
	* @return statements
	*/

	public Vector getStatementsForAdd(DBInterface row){
		Event event = (Event)row;
		Vector transactionObjects = new Vector();
		PreparedStatementWrapper pss = relapi.fetchPreparedStatement(preparedStatementForAddID);
		PreparedStatement ps = pss.getPreparedStatement();
		if(ps!=null ){
			Properties props = event.getProperties();
			try{
					// filterProperties writes the truncated text back into the event's own
					// Properties before binding.
					filterProperties(props);
					setValuesForInsert(ps,props);
					transactionObjects.addElement(pss);					
			}
			catch(SQLException ex){
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception setting preparedStatement for ")+"Event:"+ex,ex);
			}
		}
		return transactionObjects;
	}

	// Truncates the event text to the maximum string length.
	private void filterProperties(Properties props){
		String text = db2str(props.getProperty("text"), maxStrLength);
		if(text!=null){
			props.setProperty("text", text);
		}
	}

	/**
	* Returns the delete prepared statement for the Event inside a Vector.
	* @param row  DBInterface
	* @return statements
	*/
	public Vector getStatementsForDelete(DBInterface row){
		Event event = (Event)row;
		Properties props = event.getProperties();
		Vector transactionObjects = new Vector();
		PreparedStatementWrapper pss = relapi.fetchPreparedStatement(preparedStatementForDeleteID);
		PreparedStatement ps = pss.getPreparedStatement();
		if(ps!=null ){
			try{
				// The id is read from Properties, not from the Event's field. A missing id throws
				// NumberFormatException.
				ps.setInt(1, Integer.parseInt(props.getProperty("id")));
				transactionObjects.addElement(pss);
			}
			catch(SQLException ex){
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception setting prepared statement for ")+"Event "+props.getProperty("id")+":"+ex,null);
			}

		}
		return transactionObjects;


	}	

	/**
	* This method will return null, It has no use for this implementation of Event
	* @return null
	*/
	public Vector getStatementsForUpdate(DBInterface row){
		return null ;
	}

	/**
	* This method will return a String which will be set as the INSERT statement for Event table.
	*/
	String getInsertString(){
		String[] colNames = metaData.getColumnNames();	
		int noOfColumns = colNames.length ;

		String query = "INSERT INTO "+metaData.getTableName()+" VALUES (";		
		// The loop emits one "?," for every column but the last, and the last "?" is appended
		// after it.
		for(int i = 0; i < noOfColumns - 1; i++){
			query = query+"?,";
		}
		query += "? )";
		return query;
	}	
}
