package com.adventnet.management.transaction;

import java.sql.PreparedStatement;

/**
 * A prepared statement lent out by the connection pool under the id of its SQL
 * (ConnectionPool.getPreparedStatementID); the borrower gives it back with returnPreparedStatement.
 */
public class PreparedStatementWrapper
{
	private int id;
	private PreparedStatement ps;
	long returnedAt;

	/**
	 * Package-private, so only the pool's own package creates wrappers, each pairing a statement
	 * with the id of its SQL.
	 */
	PreparedStatementWrapper(int id, PreparedStatement ps)
	{
		this.id = id;
		this.ps = ps;
	}

	public int getId()
	{
		return id;
	}

	public PreparedStatement getPreparedStatement()
	{
		return ps;
	}
}
