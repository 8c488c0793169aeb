/*
 * Persists one URL monitor poll result into up to three tables. The first table gets a generic
 * managed-object row with availability, health and response time. When updateData is true, two
 * more rows follow: the HTTP response detail, and the DNS, connection and byte timing breakdown.
 * The one-argument create passes updateData as true. The first insert must affect exactly one row
 * or an SQLException stops the method before the other two run. COLLECTIONTIME is held as a string
 * and parsed to long for each statement, so a non-numeric value throws NumberFormatException
 * before that statement executes.
 */
package com.adventnet.appmanager.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UrlDataDao {

    private static UrlDataDao dao = null;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static UrlDataDao getUrlDataDao() {
        if (dao == null) {
            dao = new UrlDataDao();
        }

        return dao;
    }

    public void create(UrlData valueObject)
            throws java.sql.SQLException,
                    com.adventnet.management.transaction.UserTransactionException,
                    NmsStorageException {
        create(valueObject, true);
    }

    public void create(UrlData valueObject, boolean updateData)
            throws java.sql.SQLException,
                    com.adventnet.management.transaction.UserTransactionException,
                    NmsStorageException {
        int rowcount = 0;

        String sqlQuery = null;

        PreparedStatement stmt = null;
        PreparedStatement stmt1 = null;
        PreparedStatement stmt2 = null;

        try {
            sqlQuery =
                    "INSERT INTO AM_ManagedObjectData (RESID,AVAILABILITY,"
                            + "HEALTH,RESPONSETIME,COLLECTIONTIME) VALUES (?,?,?,?,?)";

            stmt = AMConnectionPool.getPreparedStatement(sqlQuery);
            // The URL id is stored as RESID, so the managed-object row and the URL rows share the
            // same key value.
            int setInt = valueObject.getURLID();
            stmt.setInt(1, setInt);

            stmt.setInt(2, valueObject.getAVAILABILITY());

            stmt.setInt(3, valueObject.getHealth());

            stmt.setInt(4, valueObject.getRESPONSETIME());

            stmt.setLong(5, Long.parseLong(valueObject.getCOLLECTIONTIME()));

            rowcount = AMConnectionPool.executeUpdateStmt(stmt);

            // Any count other than one is reported as a key error, and because this throws before
            // updateData is checked, the AM_URLData and AM_URLData_EXT rows are not written.
            if (rowcount != 1) {
                throw new SQLException("PrimaryKey Error when updating DB!");
            }

        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }

        // With updateData false only the AM_ManagedObjectData row exists for this poll.
        if (updateData) {

            try {

                // insert into AM_URLData
                sqlQuery =
                        "insert into AM_URLData (URLID,RESPONSECODE,REASON,"
                                + "COLLECTIONTIME,CONTENTLENGTH) values (?,?,?,?,?)";

                stmt1 = AMConnectionPool.getPreparedStatement(sqlQuery);
                stmt1.setInt(1, valueObject.getURLID());

                stmt1.setInt(2, valueObject.getResponseCode());

                // The reason is cut to at most 250 characters before binding; a null reason is
                // bound as null.
                stmt1.setString(3, truncate(valueObject.getReason(), 250));

                stmt1.setLong(4, Long.parseLong(valueObject.getCOLLECTIONTIME()));

                stmt1.setLong(5, valueObject.getLength());

                // The row counts of this insert and the next are not checked; only an SQLException
                // from execution stops the method.
                rowcount = AMConnectionPool.executeUpdateStmt(stmt1);

                sqlQuery =
                        "insert into AM_URLData_EXT (URLID,DNSTIME,"
                                + "CONNECTIONTIME,FIRSTBYTETIME,LASTBYTETIME,"
                                + "COLLECTIONTIME) values (?,?,?,?,?,?)";

                stmt2 = AMConnectionPool.getPreparedStatement(sqlQuery);

                stmt2.setInt(1, valueObject.getURLID());

                stmt2.setInt(2, valueObject.getDNSTIME());

                stmt2.setInt(3, valueObject.getCONNECTIONTIME());

                stmt2.setInt(4, valueObject.getFIRSTBYTETIME());

                stmt2.setInt(5, valueObject.getLASTBYTETIME());

                stmt2.setLong(6, Long.parseLong(valueObject.getCOLLECTIONTIME()));

                rowcount = AMConnectionPool.executeUpdateStmt(stmt2);

            } finally {
                // Both statements are closed whichever insert failed; if the first insert threw,
                // stmt2 is still null when passed here.
                AMConnectionPool.closePreparedStatement(stmt1);
                AMConnectionPool.closePreparedStatement(stmt2);
            }
        }
    }

    /**
     * Returns the value unchanged when it is null or no longer than length; otherwise it returns
     * the first length characters, e.g. a 300-character reason with length 250 keeps characters 0
     * to 249.
     */
    private static String truncate(String value, int length) {
        if (value != null && value.length() > length) {
            value = value.substring(0, length);
        }

        return value;
    }
}
