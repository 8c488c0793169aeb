package com.adventnet.appmanager.server.framework.Postgres;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.calvodex.appmanager.pgsql.PgSQLUtil;

import java.util.Properties;

/**
 * Data collector of the PostgreSQL monitors: CheckAuthentication tries the login and callMain
 * returns the server's statistics as PgSQLUtil writes them ("key=value" lines and tab-and-pipe
 * tables between "<--table ... starts-->" and "<--table ... ends-->" markers).
 */
public class PostgresDataCollector implements CustomDCInf
{
    @Override
    public Properties CheckAuthentication(Properties props)
    {
        PgSQLUtil pgSQLUtil = new PgSQLUtil();
        String result = pgSQLUtil.getPGSQLConnection(getResourceId(props), getDBProperties(props));
        props.setProperty("authentication", result);
        // Any result but "passed" counts as a failure. The error is then taken from PgSQLUtil's
        // postProp, and it is empty when PgSQLUtil set none.
        if (!"passed".equals(result))
        {
            props.setProperty("error", pgSQLUtil.postProp.getProperty("error", ""));
        }
        AMLog.debug("PostgresDataCollector : CheckAuthentication for " + props.getProperty("HostName") + ":" + props.getProperty("Port") + "/" + props.getProperty("DBname") + " : " + result);
        return props;
    }

    @Override
    public String callMain(Properties props)
    {
        long resourceid = getResourceId(props);
        String data = new PgSQLUtil().getPGSQLData(resourceid, getDBProperties(props));
        AMLog.debug("PostgresDataCollector : Data collection completed for Postgres ResourceID : " + resourceid);
        return data;
    }

    private static long getResourceId(Properties props)
    {
        // A missing resourceid gives -1. A non-numeric one throws NumberFormatException out of
        // both CheckAuthentication and callMain.
        return Long.parseLong(props.getProperty("resourceid", "-1"));
    }

    /**
     * The monitor's arguments under the names PgSQLUtil reads: DBHost (the server), HostName
     * (pinged when the server does not answer), Port, DBname, UserName, Password, SSLEnabled and
     * the DCComponents of this poll.
     */
    private static Properties getDBProperties(Properties props)
    {
        Properties dbprops = new Properties();
        String host = props.getProperty("HostName", "");
        dbprops.setProperty("DBHost", host);
        dbprops.setProperty("HostName", host);
        // Unset arguments fall back to port 5432, the postgres database, empty credentials and no
        // SSL.
        dbprops.setProperty("Port", props.getProperty("Port", "5432"));
        dbprops.setProperty("DBname", props.getProperty("DBname", "postgres"));
        dbprops.setProperty("UserName", props.getProperty("UserName", ""));
        dbprops.setProperty("Password", props.getProperty("Password", ""));
        dbprops.setProperty("SSLEnabled", props.getProperty("SSLEnabled", "false"));
        // Read with get rather than getProperty, so a DCComponents value that is not a String is
        // still passed on as the same object. It is put only when present.
        if (props.get("DCComponents") != null)
        {
            dbprops.put("DCComponents", props.get("DCComponents"));
        }
        return dbprops;
    }
}
