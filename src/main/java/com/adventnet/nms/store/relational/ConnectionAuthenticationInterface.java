/*
 * Declares a hook that authenticates a JDBC Connection, failing with SQLException.
 */
package com.adventnet.nms.store.relational;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionAuthenticationInterface {

    public void authenticateConnection(Connection con) throws SQLException;
}
