package com.adventnet.nms.db.util;

import com.adventnet.management.transaction.TransactionException;

import java.sql.Connection;

/**
 * Hands DBXmlUtility the connection to use at the time of each call (e.g. the one of the current
 * transaction) instead of a fixed connection.
 */
public interface ConnectionFetcher
{
    /**
     * Asked at each call, so a transaction begun later is still used.
     */
    Connection getConnection() throws TransactionException;

    boolean isInTransaction();
}
