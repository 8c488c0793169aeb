package com.adventnet.nms.store;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

/**
 * The mapping of one kind of DBInterface object to its database tables: the statements that add,
 * update, delete and read its rows, and the filling of an object from the rows read. Each
 * Relational* class of nms.store.relational implements it (through RelationalObject).
 */
public interface PersistentObject
{
	/** Statements (PreparedStatementWrapper, PreparedStatement or SQL String) reading the row of the given primary key values. */
	public Vector getStatementsForGet(String[] criteria);

	/** Copies the properties of one row into the object; false if it could not be filled. */
	public boolean fillProperties(DBInterface row, Properties rowProps);

	/** Further statements whose results complete the object (see fillCustomProperties). */
	public Vector getCustomStatements(DBInterface dbi, String[] criteria);

	/**
	 * Three forms of the same callback, naming the statement whose result set is given by its SQL
	 * text, its PreparedStatement or an id.
	 */
	public void fillCustomProperties(DBInterface dbi, ResultSet resultset, String statement);

	public void fillCustomProperties(DBInterface dbi, ResultSet resultset, PreparedStatement preparedStatement);

	public void fillCustomProperties(DBInterface dbi, ResultSet resultset, int preparedStatementID);

	/**
	 * The statements that write a new row; the next two do the same for delete and update.
	 */
	public Vector getStatementsForAdd(DBInterface row);

	public Vector getStatementsForDelete(DBInterface row);

	public Vector getStatementsForUpdate(DBInterface row);
}
