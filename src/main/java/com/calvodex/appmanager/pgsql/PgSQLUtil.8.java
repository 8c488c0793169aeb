package com.calvodex.appmanager.pgsql;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.ResultSet;
import java.sql.Statement;

// Checks whether the database behind a statement is a KingBase server rather
// than plain PostgreSQL.
public class PgSQLUtil
  {

    public boolean isKingBaseDB(Statement stmt, long resourceid)
      {
        ResultSet rs = null;
        String version = null;
        boolean isKingBaseDB = false;
        try
          {
            rs = stmt.executeQuery("select * from version()");
            if (rs.next())
              {
                version = rs.getString(1).trim();
                // The match is case-sensitive: only the exact substring "Kingbase" counts, so a
                // banner spelled differently reads as plain PostgreSQL.
                if (version.contains("Kingbase"))
                  {
                    isKingBaseDB = true;
                  }
              }
          }
        catch (Exception e)
          {
            e.printStackTrace();
            AMLog.debug("[PgSQLUtil isKingBaseDB] : Some Problem in collecting getBackendDB of Postgres / KingBase ResourceID :" + resourceid);
          }
        finally
          {
            try
              {
                // The result set is closed here; the statement stays open for the caller.
                AMConnectionPool.closeResultSet(rs);
              }
            catch (Exception e)
              {
                e.printStackTrace();
              }
          }
        return isKingBaseDB;
      }
  }
