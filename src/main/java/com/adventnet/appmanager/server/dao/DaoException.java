package com.adventnet.appmanager.server.dao;

/**
 * Raised by the data access objects when a row to load, save or delete is not found.
 */
public class DaoException extends Exception
{
    /**
     * Checked exception, so callers must catch or declare it; it carries a message only, with no
     * cause attached.
     */
    public DaoException(String message)
    {
	super(message);
    }
}
