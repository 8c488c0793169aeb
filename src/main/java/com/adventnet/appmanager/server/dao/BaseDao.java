package com.adventnet.appmanager.server.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Common part of the data access objects: runs the update statements they prepare.
 */
public class BaseDao
{
    /**
     * Executes an INSERT/UPDATE/DELETE statement and returns the number of rows it touched.
     */
    protected int databaseUpdate(PreparedStatement stmt) throws SQLException
    {
	// Returns 0, not an error, when no row matched; an SQLException from the driver reaches the
	// caller unhandled.
	return stmt.executeUpdate();
    }
}
