package com.adventnet.nms.fe.common;

import com.adventnet.nms.db.JdbcAPI;
import com.adventnet.nms.fe.log.LogAPI;
import com.adventnet.nms.util.CommonAPI;

import java.sql.Connection;

/**
 * Gives a front-end session bean of a module: getInstance makes it (e.g. an EJB narrower
 * looking it up in JNDI, or the map session itself), and the setters hand it the front end's
 * APIs.
 */
public interface SessionNarrowerInterface
{
    /**
     * The caller casts the result to its module's session type; MapFE casts it to MapSessionBean.
     */
    public Object getInstance();

    public void setAPI(CommonAPI api);

    public void setLogAPI(LogAPI api);

    public void setJdbcAPI(JdbcAPI api);

    public void setConnection(Connection conn);

    public void setSeverityAPI(SeverityFEAPI api);
}
