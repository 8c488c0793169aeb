package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * The relational store's way to the database: a connection pool over the database that
 * database_params.conf names (NmsUtil.relapi is the server's one), the prepared statements it
 * lends by id, and the transaction API of the pool.
 */
public class RelationalAPI
{
	/**
	 * Every instance ever made is kept here so that disconnect can reach its pool. Instances are
	 * never removed.
	 */
	private static Vector instances = new Vector();

	public String url;
	public String userName;
	public String password;
	public String driverName;

	private ConnectionPool cp;

	/**
	 * Creates the pool; its connections are opened by ConnectionPool.createConnection.
	 */
	public RelationalAPI(String url, String userName, String password, String driverName, boolean transactionEnabled)
	{
		this.url = url;
		this.userName = userName;
		this.password = password;
		this.driverName = driverName;
		// transactionEnabled goes only to the pool; this object keeps no copy of it.
		cp = new ConnectionPool(url, userName, password, driverName, transactionEnabled);
		instances.addElement(this);
	}

	public ConnectionPool getConnectionPool()
	{
		return cp;
	}

	public TransactionAPI getTransactionAPI()
	{
		// This is the shared TransactionAPI instance, not one tied to this pool.
		return TransactionAPI.getInstance();
	}

	public Connection getConnection()
	{
		return cp.getConnection();
	}

	public boolean isInTransaction()
	{
		return cp.isInTransaction();
	}

	public DatabaseMetaData getMetaData() throws SQLException, UserTransactionException
	{
		return cp.getMetaData();
	}

	public int getPreparedStatementID(String sql)
	{
		return cp.getPreparedStatementID(sql);
	}

	public PreparedStatementWrapper fetchPreparedStatement(int id) throws TransactionException
	{
		try
		{
			return cp.fetchPreparedStatement(id);
		}
		catch (RuntimeException e)
		{
			throw new TransactionException(e.getMessage(), e);
		}
	}

	public void returnPreparedStatement(PreparedStatementWrapper psw)
	{
		cp.returnPreparedStatement(psw);
	}

	public PreparedStatement getPreparedStatement(String sql) throws NmsStorageException, UserTransactionException
	{
		return cp.getPreparedStatement(sql);
	}

	/** Inside a transaction the statement is prepared on the transaction's connection. */
	public PreparedStatement getPreparedStatement(String sql, boolean transactional) throws NmsStorageException, UserTransactionException
	{
		return cp.getPreparedStatement(sql);
	}

	public ResultSet executeQuery(PreparedStatement ps) throws NmsStorageException, UserTransactionException
	{
		return cp.executeQuery(ps);
	}

	/** Runs a prepared statement, or else the SQL text of the object, as a query. */
	public ResultSet query(Object statement) throws NmsStorageException, UserTransactionException
	{
		if (statement instanceof PreparedStatement)
		{
			return cp.executeQuery((PreparedStatement) statement);
		}
		// Any object that is not a PreparedStatement runs as the text String.valueOf gives; a null
		// object becomes the text "null".
		return cp.executeQueryStmt(String.valueOf(statement));
	}

	public Statement query(String sql, boolean needResultSet) throws NmsStorageException, UserTransactionException
	{
		return cp.query(sql, needResultSet);
	}

	public int executeUpdate(PreparedStatement ps) throws NmsStorageException, UserTransactionException
	{
		return cp.executeUpdate(ps);
	}

	public void executeTheStatement(PreparedStatement ps) throws NmsStorageException, UserTransactionException
	{
		try
		{
			// This runs on the statement itself, not through the pool. SQLException is wrapped
			// with its cause kept.
			ps.execute();
		}
		catch (SQLException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
	}

	public void executeTheStatement(String sql) throws NmsStorageException, UserTransactionException
	{
		cp.executeTheStatement(sql);
	}

	public void execute(String sql) throws NmsStorageException, UserTransactionException
	{
		// Does the same as executeTheStatement(String).
		cp.executeTheStatement(sql);
	}

	/** Closes the connections of every RelationalAPI (server shut down). */
	public static void disconnect()
	{
		// Pools are closed in the order their RelationalAPI was created.
		for (int i = 0; i < instances.size(); i++)
		{
			((RelationalAPI) instances.elementAt(i)).cp.disconnectAll();
		}
	}
}
