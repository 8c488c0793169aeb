/*
 * Implements the topology session bean run by the EJB container. The constructor opens a JDBC
 * connection from a JNDI data source, fetches shared APIs by name from a naming-factory object,
 * and hands them to the inherited TopoSessionBean logic. The container lifecycle callbacks only
 * log, except ejbRemove, which closes that connection.
 */
package com.adventnet.nms.fe.topo.ejb;

import com.adventnet.nms.db.JdbcAPI;
import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.fe.common.SeverityFEAPI;
import com.adventnet.nms.fe.common.naming.NameLookup;
import com.adventnet.nms.fe.log.LogAPI;
import com.adventnet.nms.fe.topo.ThinTopoAPI;
import com.adventnet.nms.fe.topo.TopoSessionBean;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class TopoSessionEJB extends TopoSessionBean implements SessionBean 
{
    
    /**
     * Opened in the constructor, kept for the life of the bean, then closed and cleared in
     * ejbRemove.
     */
    private Connection conn;

    public TopoSessionEJB()
    {
        super();
        
        try {
            
            // A failure at any step jumps to the catch block, so every later API setup is skipped
            // and stays unset.
            InitialContext ctx = new InitialContext();
            DataSource source = (DataSource)ctx.lookup("java:comp/env/jdbc/WebNmsDB");
            conn = source.getConnection();
            
            System.out.println("Connection received from DataSource "+conn);
            
            setConnection(conn);
            
            NameLookup nlookup = (NameLookup)ctx.lookup("WebNMSFactory");
            jdbcapi = (JdbcAPI)nlookup.getByName("JdbcAPI");
            
            // Must come after jdbcapi is fetched above, or cvu would receive a null API.
            cvu.setJDBCAPI(jdbcapi);
            
            logapi = (LogAPI)nlookup.getByName("LogAPI");            
            setAPI((ThinTopoAPI)nlookup.getByName("ThinTopoAPI"));
            ((CustomSessionBean)this).setSeverityAPI((SeverityFEAPI)nlookup.getByName("SeverityFEAPI"));
            ((CustomSessionBean)this).setCustomViewScopeAPI((CustomViewScopeAPI)nlookup.getByName("NmsAuthAdminAPI"));
        }
        catch(Exception ex)
        {
            // logapi may still be unset if the failure happened before it was fetched, so the
            // stack trace is printed instead.
            if(logapi != null)
                ((CustomSessionBean)this).error(ex.getMessage(),ex);
            else
                ex.printStackTrace(); 
        }
    }
    
    public void ejbCreate() throws RemoteException,CreateException
    {
        System.out.println(" ejbCreate of TopoSessionEJB called");
    }

    public void ejbRemove()
    {
        System.out.println("ejbRemove called");
        // Skips closing if the constructor never got a connection; clearing it below makes a
        // repeated call harmless.
        if(conn != null)
        {
            try {
                conn.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            conn = null;
        }
    }
  
    public void ejbActivate()
    {
        System.out.println("ejbActivate called");
    }
    
    public void ejbPassivate()
    {
        System.out.println("ejbpassivate called");
    }
    
    public void setSessionContext(SessionContext context)
    {
        System.out.println("setsessioncontext called with context"+context);
    }
    
    
}
